package com.mirenia.payat.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mirenia.main.MainMenu;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.CardReader;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Cash payment from the main menu's cash button, and the receipts of CashReceipt, against the server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CashTest extends AppRun {

	/** The user grants the permissions the payment check asks for. */
	@Before
	public void grantPermissions() throws Exception {
		grantRequestedPermissions();
	}

	/** Opens a receipt panel of CashReceipt, types the number (if any) and presses send. */
	private static void send(Activity receipt, int button, String number) throws Exception {
		// The panel button (nomal_receipt or cash_receipt) picks the kind and opens the input; a
		// null number leaves the field as it is, which is how the empty-number messages are
		// reached.
		receipt.findViewById(button).performClick();
		if (number != null) {
			type((EditText) receipt.findViewById(R.id.input_edit), number);
		}
		receipt.findViewById(R.id.btn_issue_receipt).performClick();
		// Callers read dialogTexts right after send, so answered() is called before returning.
		answered();
	}

	/** Types the text into the field key by key, as on the soft keyboard that the field asks for. */
	private static void type(EditText field, String text) {
		// getEvents turns each character into key-down and key-up events of the virtual keyboard
		// map; dispatching them goes through the field's key handling, which setText would pass
		// by.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			field.dispatchKeyEvent(key);
		}
	}

	private JSONArray payments() throws Exception {
		return server.data.getJSONArray("payments");
	}

	@Test
	public void aCashPaymentIsStoredAndOkWithoutAReceiptAsksThenGoesToTheMainMenu() throws Exception {
		Activity check = cashCheckout(logInAsStore(), "12000");
		// Same split as in the card test: 12000 shows as 10,909 plus 1,091 tax.
		assertTrue(texts(check.getWindow().getDecorView()).containsAll(Arrays.asList("10,909", "1,091", "12,000")));
		Activity receipt = pay(check);
		assertTrue(receipt instanceof CashReceipt);
		assertTrue(texts(receipt.getWindow().getDecorView()).contains("12,000"));
		JSONObject payment = payments().getJSONObject(0);
		assertEquals("cash", payment.getString("type"));
		assertEquals("10909", payment.getString("amount"));
		assertEquals("1091", payment.getString("tax"));
		// The receipt screen gets the server's order_no through its intent, and the later receipts
		// refer to it.
		assertEquals(payment.getString("order_no"), receipt.getIntent().getStringExtra("order_no"));

		receipt.findViewById(R.id.btn_cash_pay_recepict).performClick();
		assertTrue(dialogTexts().contains("영수증 발행 없이 결제를 완료하시겠습니까?"));
		// The positive button ends the payment without a receipt; the started intent is checked
		// for MainMenu, and the receipt screen must be finishing.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(MainMenu.class.getName(), shadowOf(receipt).getNextStartedActivity().getComponent().getClassName());
		assertTrue(receipt.isFinishing());
	}

	@Test
	public void theReceiptGoesToAnEmailAndACashReceiptIsIssuedForASwipedCard() throws Exception {
		Activity receipt = pay(cashCheckout(logInAsStore(), "5000"));
		String orderNo = payments().getJSONObject(0).getString("order_no");

		send(receipt, R.id.nomal_receipt, "guest@mail.example");
		assertTrue(dialogTexts().contains("일반 영수증을 정상적으로 전송하였습니다."));
		// The last sent entry is the one this send produced.
		JSONObject sent = server.sent.get(server.sent.size() - 1);
		assertEquals("guest@mail.example", sent.getString("to"));
		assertEquals(orderNo, sent.getJSONObject("deal").getString("order_no"));
		ShadowDialog.getLatestDialog().dismiss();

		receipt.findViewById(R.id.cash_receipt).performClick();
		// The swiped track fills input_edit with the digits before '=', and the cash receipt is
		// issued for that number.
		CardReader.swipe("6210123456789012=28121010000000000000");
		// The swipe is handled asynchronously, so the looper runs until the field is filled.
		await(() -> ((EditText) receipt.findViewById(R.id.input_edit)).length() > 0);
		assertEquals("6210123456789012", ((EditText) receipt.findViewById(R.id.input_edit)).getText().toString());
		receipt.findViewById(R.id.btn_issue_receipt).performClick();
		answered();
		assertTrue(dialogTexts().contains("현금 영수증을 정상적으로 발행하였습니다."));
		// The cash receipt is a second payments record: related_payment_no is the cash payment's
		// order_no, receipt_type is personal for the default radio choice, and serial is the
		// swiped number.
		JSONObject cashReceipt = payments().getJSONObject(1);
		assertEquals(orderNo, cashReceipt.getString("related_payment_no"));
		assertEquals("personal", cashReceipt.getString("receipt_type"));
		assertEquals("6210123456789012", cashReceipt.getString("serial"));
		assertFalse(cashReceipt.getString("approval_no").isEmpty());

		receipt.findViewById(R.id.btn_cash_pay_recepict).performClick();
		Activity print = next(receipt);
		assertTrue(print instanceof ReceiptPrint);
		// After a cash receipt the done button opens ReceiptPrint with the cash receipt's
		// approval_no, not the payment's.
		assertEquals(cashReceipt.getString("approval_no"), print.getIntent().getStringExtra("approval_no"));
	}

	@Test
	public void underTwoHundredWonIsNotPaidInCash() throws Exception {
		Activity menu = logInAsStore();
		// Cash needs at least 200 won, while card accepts 100 and up; 199 opens no checkout.
		assertNull(cashCheckout(menu, "199"));
		assertTrue(dialogTexts().contains("200원 미만은 현금결제가 불가능합니다."));
	}

	@Test
	public void aForcedCommentMustBeGivenBeforeTheServerIsCalled() throws Exception {
		// The store record found by group_no gets prop_force_comment set to yes; the checkout then
		// refuses to pay without a comment, and nothing reaches the server.
		server.find("stores", "group_no", "100").put("prop_force_comment", "yes");
		Activity check = cashCheckout(logInAsStore(), "3000");
		assertNull(pay(check));
		assertTrue(dialogTexts().contains("상품설명을 입력하세요."));
		assertEquals(0, payments().length());
		ShadowDialog.getLatestDialog().dismiss();

		check.findViewById(R.id.btn_add_memo).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.payment_memo_edit)).setText("아메리카노 2잔");
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(pay(check) instanceof CashReceipt);
		// The text given in the memo dialog becomes the payment's comment.
		assertEquals("아메리카노 2잔", payments().getJSONObject(0).getString("comment"));
	}

	@Test
	public void emptyNumbersABadSwipeAndARefusalAreShown() throws Exception {
		Activity receipt = pay(cashCheckout(logInAsStore(), "1000"));
		// With nothing typed, the plain receipt asks for an email or phone number;
		// input_title_close then closes the panel so the next send opens the cash receipt panel.
		send(receipt, R.id.nomal_receipt, null);
		assertTrue(dialogTexts().contains("이메일/휴대전화번호를 입력해주세요."));
		ShadowDialog.getLatestDialog().dismiss();
		receipt.findViewById(R.id.input_title_close).performClick();

		send(receipt, R.id.cash_receipt, null);
		assertTrue(dialogTexts().contains("번호를 입력해주세요."));
		ShadowDialog.getLatestDialog().dismiss();

		// A null track while the cash receipt panel is open makes the reader report a bad swipe;
		// the dialog appears asynchronously, hence the await.
		CardReader.swipe(null);
		await(() -> !dialogTexts().isEmpty());
		assertTrue(dialogTexts().contains("적당한 속도로 일직선으로 긁어주세요."));
		ShadowDialog.getLatestDialog().dismiss();

		((RadioButton) receipt.findViewById(R.id.receiptRadio2)).setChecked(true);
		// With receiptRadio2 checked, the typed number is refused by the server, and a refused
		// issue adds no record, so payments still holds only the cash payment.
		type((EditText) receipt.findViewById(R.id.input_edit), "12088007");
		receipt.findViewById(R.id.btn_issue_receipt).performClick();
		answered();
		assertTrue(dialogTexts().contains("영수증 발행에 실패하였습니다.\n현금영수증 번호가 올바르지 않습니다."));
		assertEquals(1, payments().length());

		// the panel opened again shows the kind that it sends
		ShadowDialog.getLatestDialog().dismiss();
		receipt.findViewById(R.id.cash_receipt).performClick();
		assertTrue(((RadioButton) receipt.findViewById(R.id.receiptRadio2)).isChecked());
	}
}
