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

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Card payment with the default reader, through the screens against the server stand-in (native graphics: the receipt is drawn with measured text). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPaymentTest extends AppRun {
	/**
	 * Shared with ReceiptPrintingTest; the server stores its card number masked, as
	 * 9410-12**-****-9012 in the assertions below.
	 */
	static final String CARD = "9410123456789012=28121010000000000000";

	/** From the log-in to ProductPayCheck with the amount, the card swiped: the screen it opens (CardSign), or null. */
	private Activity swipe(String amount, String track2) throws Exception {
		// A null track2 makes the reader report an unreadable swipe, so no new screen opens and
		// null is returned, which the unread-swipe test relies on.
		Activity payCheck = cardPayment(logInAsStore(), amount, "아메리카노 3잔");
		awaitAnswer(payCheck, () -> CardReader.swipe(track2));
		return next(payCheck);
	}

	private JSONArray payments() throws Exception {
		return server.data.getJSONArray("payments");
	}

	@Test
	public void aSwipedCardIsSignedPaidAndItsReceiptSent() throws Exception {
		Activity payCheck = cardPayment(logInAsStore(), "12000", "아메리카노 3잔");
		// The figures match 12000 / 1.1 = 10909.09, kept as 10909, with the rest, 12000 − 10909 =
		// 1091, as tax.
		assertTrue(texts(payCheck.getWindow().getDecorView()).containsAll(Arrays.asList("10,909", "1,091", "12,000")));
		awaitAnswer(payCheck, () -> CardReader.swipe(CARD));
		Activity receipt = sign(next(payCheck));
		assertTrue(receipt instanceof CardReceipt);
		assertTrue(texts(receipt.getWindow().getDecorView()).containsAll(Arrays.asList("12,000", "(국민카드/일시불)")));
		JSONObject deal = payments().getJSONObject(0);
		// The server keeps the split values, not 12000; under 50,000 no instalment is asked, so
		// card_installment_month is 0, and the comment given to cardPayment is stored as typed.
		assertEquals("card 10909 1091 0 아메리카노 3잔 9410-12**-****-9012", deal.get("type") + " " + deal.get("amount") + " " + deal.get("tax") + " "
				+ deal.get("card_installment_month") + " " + deal.get("comment") + " " + deal.get("plain_card_no"));
		assertFalse(deal.getString("customer_signature_photo").isEmpty());

		sendReceipt(receipt, "buyer@mail.example");
		// The confirmation must be closed with 예 (yes) before the receipt screen's buttons are
		// used again.
		assertEquals("영수증이 발송 되었습니다.", dialogTexts().get(0));
		JSONObject sent = server.sent.get(0);
		assertEquals("buyer@mail.example", sent.get("to"));
		// The sent receipt is tied to the deal through its approval_no.
		assertEquals(deal.get("approval_no"), sent.getJSONObject("deal").get("approval_no"));
		press("예");

		// After a receipt was sent this done button opens ReceiptPrint at once, unlike the
		// no-receipt case below, which first asks for confirmation.
		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		Activity print = next(receipt);
		assertTrue(print instanceof ReceiptPrint);
		assertNotNull(((ImageView) print.findViewById(R.id.img_image)).getDrawable());
		print.findViewById(R.id.btn_setting_home).performClick();
		assertTrue(next(print) instanceof MainMenu);
	}

	@Test
	public void theAmountMustBeAtLeastTheCardMinimum() throws Exception {
		Activity menu = logInAsStore();
		// Amounts of 0 and 99 are refused before any screen opens, so cardPayment returns null and
		// the first dialog gives the reason; 100 is the lowest amount accepted.
		assertNull(cardPayment(menu, "0", ""));
		assertEquals("가격을 입력해주세요.", dialogTexts().get(0));
		assertNull(cardPayment(menu, "99", ""));
		assertEquals("100원 미만은 카드결제가 불가능합니다.", dialogTexts().get(0));
		assertTrue(cardPayment(menu, "100", "") instanceof ProductPayCheck);
	}

	@Test
	public void fiftyThousandOrMoreAsksForTheInstalmentsAndDoneWithoutReceiptAsksFirst() throws Exception {
		// At 50,000 won the swipe opens no screen directly: an instalment chooser appears, and
		// CardSign follows from ProductPayCheck.paycheckActivity once an item is picked.
		assertNull(swipe("50000", CARD));
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("3개월 - 무이자", chooser.getListView().getAdapter().getItem(2));
		// Item 2 is the 3-month interest-free choice, stored as card_installment_month 3 and shown
		// on the receipt in place of 일시불 (lump sum).
		chooser.getListView().performItemClick(null, 2, 2);
		Activity receipt = sign(next(ProductPayCheck.paycheckActivity));
		assertEquals("3", payments().getJSONObject(0).get("card_installment_month"));
		assertTrue(texts(receipt.getWindow().getDecorView()).contains("(국민카드/3개월)"));

		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		assertEquals("영수증 발행 없이 결제를 완료하시겠습니까?", dialogTexts().get(0));
		press("확인");
		assertTrue(next(receipt) instanceof MainMenu);
	}

	@Test
	public void aSwipeTheReaderCouldNotReadIsAskedAgain() throws Exception {
		// The first dialog asks for a straight swipe at a steady speed; the payment screen stays
		// open for another swipe.
		assertNull(swipe("12000", null));
		assertEquals("적당한 속도로 일직선으로 긁어주세요.", dialogTexts().get(0));
		press("확인");
		// ProductPayCheck.paycheckActivity is used because swipe returned null and kept no
		// reference to the screen.
		awaitAnswer(ProductPayCheck.paycheckActivity, () -> CardReader.swipe(CARD));
		assertTrue(next(ProductPayCheck.paycheckActivity) instanceof CardSign);
	}

	@Test
	public void noSignatureOrARefusalPaysNothing() throws Exception {
		Activity sign = swipe("12000", CARD);
		// Pressing OK before anything is drawn is refused with a request to sign.
		sign.findViewById(R.id.btn_sign_ok).performClick();
		assertEquals("서명을 해주시기 바랍니다.", dialogTexts().get(0));
		press("확인");

		// A fresh PayServer holds no payments and, as the failure message shows, no longer accepts
		// the earlier log-in, so signing fails and sign returns null.
		server.stop();
		server = PayServer.start(RuntimeEnvironment.getApplication());
		assertNull(sign(sign));
		assertEquals("결제에 실패하였습니다.\n로그인 정보가 만료되었습니다. 다시 로그인해주세요.", dialogTexts().get(0));
		assertEquals(0, payments().length());
	}

	@Test
	public void theReceiptGoesOnlyToAnEmailAddressOrAPhoneNumber() throws Exception {
		Activity receipt = sign(swipe("12000", CARD));
		// An empty address and one like buyer@mail both get the phone-number prompt, and nothing
		// reaches server.sent.
		sendReceipt(receipt, "");
		assertEquals("휴대폰 번호를 입력해주세요", dialogTexts().get(0));
		press("확인");
		EditText address = (EditText) receipt.findViewById(R.id.input_edit);
		address.setText("buyer@mail");
		receipt.findViewById(R.id.btn_issue_receipt).performClick();
		assertEquals("휴대폰 번호를 입력해주세요", dialogTexts().get(0));
		press("확인");
		assertTrue(server.sent.isEmpty());

		address.setText("010-1234-5678");
		// A phone number written with dashes is accepted and sent unchanged.
		awaitAnswer(receipt, () -> receipt.findViewById(R.id.btn_issue_receipt).performClick());
		assertEquals("010-1234-5678", server.sent.get(0).get("to"));
	}
}
