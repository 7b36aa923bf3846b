package com.mirenia.payat.payment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.mirenia.main.MainMenu;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.PayServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Card payment with the default reader, through the screens against the server stand-in (native graphics: the receipt is drawn with measured text). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPaymentTest extends AppRun {
	static final String CARD = "9410123456789012=28121010000000000000";

	/** From the log-in to ProductPayCheck with the amount, the card swiped: the screen it opens (CardSign), or null. */
	private Activity swipe(String amount, String track2) throws Exception {
		Activity payCheck = cardPayment(logInAsStore(), amount, "아메리카노 3잔");
		CardReader.swipe(track2);
		awaitAnswer(payCheck);
		return next(payCheck);
	}

	private JSONArray payments() throws Exception {
		return server.data.getJSONArray("payments");
	}

	@Test
	public void aSwipedCardIsSignedPaidAndItsReceiptSent() throws Exception {
		Activity payCheck = cardPayment(logInAsStore(), "12000", "아메리카노 3잔");
		assertTrue(texts(payCheck.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("10,909", "1,091", "12,000")));
		CardReader.swipe(CARD);
		awaitAnswer(payCheck);
		Activity receipt = sign(next(payCheck));
		assertTrue(receipt instanceof CardReceipt);
		assertTrue(texts(receipt.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("12,000", "(국민카드/일시불)")));
		JSONObject deal = payments().getJSONObject(0);
		assertEquals("card 10909 1091 0 아메리카노 3잔 9410-12**-****-9012", deal.get("type") + " " + deal.get("amount") + " " + deal.get("tax") + " "
				+ deal.get("card_installment_month") + " " + deal.get("comment") + " " + deal.get("plain_card_no"));
		assertFalse(deal.getString("customer_signature_photo").isEmpty());

		receipt.findViewById(R.id.btn_card_receipt).performClick();
		((EditText) receipt.findViewById(R.id.input_edit)).setText("buyer@mail.example");
		receipt.findViewById(R.id.btn_issue_receipt).performClick();
		awaitAnswer(receipt);
		assertEquals("영수증이 발송 되었습니다.", dialogTexts().get(0));
		JSONObject sent = server.sent.get(0);
		assertEquals(deal.get("no") + " email buyer@mail.example", sent.get("order_no") + " " + sent.get("via") + " " + sent.get("recipient"));
		press("예");

		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		Activity print = next(receipt);
		assertTrue(print instanceof ReceiptPrint);
		assertNotNull(((ImageView) print.findViewById(R.id.img_image)).getDrawable());
		print.findViewById(R.id.btn_setting_home).performClick();
		assertTrue(next(print) instanceof MainMenu);
	}
}
