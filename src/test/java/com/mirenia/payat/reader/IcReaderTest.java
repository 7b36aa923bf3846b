package com.mirenia.payat.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.BleReader;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.IcReader;
import com.mirenia.payat.payment.CardReceipt;
import com.mirenia.payat.transactions.CardCancelReceipt;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.LoadingDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The IC card reader MSM2100 in the audio jack: payment, reader information and their error paths, against the reader and server stand-ins. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IcReaderTest extends AppRun {
	/**
	 * Same track as CardPaymentTest.CARD, stored masked as 9410-12**-****-9012.
	 */
	static final String CARD = "9410123456789012=28121010000000000000";
	/**
	 * The dialog shown once the reader is set up; tests insert the card while it shows, then press
	 * its 확인 (OK).
	 */
	static final String READY = "리더기가 준비되었습니다.\n카드를 삽입하신 뒤 확인버튼을 누르세요";

	@Before
	public void newReader() {
		// Tests below change IcReader's static fields, so reset() runs before each test.
		IcReader.reset();
	}

	/** Logs in, picks the reader (as the settings' reader change does), starts a card payment and plugs the reader in; ProductPayCheck once it shows a dialog. */
	private Activity payment(String amount) throws Exception {
		Activity menu = logInAsStore();
		// The reader choice is stored before cardPayment, and the reader is plugged in only after
		// the payment screen is open; awaitReader then waits for the reader's first dialog, READY
		// or an error.
		new PrefUtil(menu).setPrefData("dongle", "msm2100");
		Activity payCheck = cardPayment(menu, amount, "IC 결제");
		CardReader.plugIn();
		awaitReader();
		return payCheck;
	}

	/** Runs the main looper until a dialog other than the wait dialog shows, at most 60 s (a key download plays for seconds on the jack). */
	static void awaitReader() throws Exception {
		// LoadingDialog is excluded because it shows while the reader works, and the test must act
		// on the dialog that follows it.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof LoadingDialog));
	}

	@Test
	public void anIcCardIsPaidAndTheDealCancelledWithTheCardInsertedAgain() throws Exception {
		Activity payCheck = payment("12000");
		assertEquals(READY, dialogTexts().get(0));
		// The card goes in while READY shows; pressing OK starts the read and the payment request,
		// whose answer awaitAnswer waits for.
		IcReader.insert(CARD);
		awaitAnswer(payCheck, () -> press("확인"));
		Activity receipt = sign(next(payCheck));
		assertTrue(receipt instanceof CardReceipt);
		JSONArray deals = server.data.getJSONArray("payments");
		JSONObject deal = deals.getJSONObject(0);
		// An IC deal stores ic_type safecard next to the same 10909 and 1091 split of 12000 as a
		// swiped payment.
		assertEquals("card 10909 1091 safecard 9410-12**-****-9012", deal.get("type") + " " + deal.get("amount") + " " + deal.get("tax") + " "
				+ deal.get("ic_type") + " " + deal.get("plain_card_no"));

		receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
		// Confirming done without a receipt returns to the main menu.
		press("확인");
		Activity menu = next(receipt);
		menu.findViewById(R.id.btn_main_list).performClick();
		Activity list = next(menu);
		ListView rows = list.findViewById(R.id.transactions_listview);
		// The transactions list fills asynchronously, so its rows are awaited before the only deal
		// is opened.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.transactionsub).performClick();
		idle();
		((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("DETAIL").getView().findViewById(R.id.btn_cancel_trans).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Activity direct = next(list);
		awaitReader();
		assertEquals(READY, dialogTexts().get(0));
		// The main menu shown again asked to turn Bluetooth on (for this reader too); the system's prompt answers it.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(direct).getNextStartedActivity().getAction());
		awaitAnswer(direct, () -> press("확인"));
		assertTrue(sign(next(direct)) instanceof CardCancelReceipt);
		// The cancel is stored as a second payments record pointing at the paid deal's order_no.
		assertEquals(deal.get("order_no"), deals.getJSONObject(1).get("related_payment_no"));
	}

	/** Picks the BLE reader (as the settings' reader change and its scan do) and switches it on; returns the menu. */
	public static Activity bleReader(Activity menu) {
		PrefUtil pref = new PrefUtil(menu);
		pref.setPrefData("dongle", "msm2100ble");
		pref.setPrefData("MSM2000BLE_NAME", BleReader.NAME);
		pref.setPrefData("MSM2000BLE_ADDRESS", BleReader.ADDRESS);
		BleReader.switchOn();
		return menu;
	}

	@Test
	public void anIcCardIsPaidThroughTheBleReader() throws Exception {
		// Unlike payment, no CardReader.plugIn is called; the reader switched on in bleReader is
		// the one that answers.
		Activity payCheck = cardPayment(bleReader(logInAsStore()), "12000", "IC 결제");
		awaitReader();
		assertEquals(READY, dialogTexts().get(0));
		IcReader.insert(CARD);
		awaitAnswer(payCheck, () -> press("확인"));
		assertTrue(sign(next(payCheck)) instanceof CardReceipt);
		assertEquals("safecard", server.data.getJSONArray("payments").getJSONObject(0).get("ic_type"));
	}

	@Test
	public void aBleReaderFailingMutualAuthenticationIsNotUsed() throws Exception {
		// wrongKey is set before the payment starts, so mutual authentication fails when the
		// reader is first used.
		IcReader.wrongKey = true;
		Activity payCheck = cardPayment(bleReader(logInAsStore()), "12000", "IC 결제");
		awaitReader();
		assertTrue(dialogTexts().get(0).startsWith("리더기와의 상호인증을 실패하였습니다."));
		press("확인");
		// Pressing OK on the failure closes the payment screen.
		assertTrue(payCheck.isFinishing());
	}

	@Test
	public void aChipThatCannotBeReadFallsBackToTheStripe() throws Exception {
		Activity payCheck = payment("12000");
		// After OK the chip cannot be read, and the reader asks for a magnetic read; the second OK
		// completes the payment from the stripe, stored with the same masked number.
		IcReader.insertFaultyChip(CARD);
		press("확인");
		awaitReader();
		assertEquals("IC 인식 실패 - 마그네틱 카드 리딩을 수행하세요", dialogTexts().get(0));
		awaitAnswer(payCheck, () -> press("확인"));
		assertTrue(sign(next(payCheck)) instanceof CardReceipt);
		assertEquals("9410-12**-****-9012", server.data.getJSONArray("payments").getJSONObject(0).get("plain_card_no"));
	}

	@Test
	public void aReaderFailingMutualAuthenticationIsNotUsed() throws Exception {
		IcReader.wrongKey = true;
		Activity payCheck = payment("12000");
		assertTrue(dialogTexts().get(0).startsWith("리더기와의 상호인증을 실패하였습니다."));
		// A failed authentication stores no key in reader_keys.
		assertEquals(0, server.data.getJSONArray("reader_keys").length());
		press("확인");
		assertTrue(payCheck.isFinishing());
	}

	@Test
	public void aReaderLowOnBatteryIsNotUsed() throws Exception {
		// With battery set to 8, the reader is refused before any card is asked for.
		IcReader.battery = 8;
		payment("12000");
		assertEquals("리더기 배터리가 너무 낮습니다. 충전 후 이용해주세요.", dialogTexts().get(0));
	}

	@Test
	public void aRefusedKeyDownloadLeavesTheReaderWithoutKey() throws Exception {
		IcReader.deviceId = "NP00000099";
		payment("12000");
		assertEquals("키 교체에 실패하였습니다", dialogTexts().get(0));
		assertEquals(0, server.data.getJSONArray("reader_keys").length());
	}

	/** Settings → program info: the reader information screen, once the reader is up. */
	private Activity readerInformation(Activity settings) throws Exception {
		settings.findViewById(R.id.btn_program_info).performClick();
		Activity info = next(settings);
		// The device information appears only once the reader has answered, so the looper runs
		// until the layout is visible.
		await(() -> info.findViewById(R.id.layout_deviceinfo).getVisibility() == View.VISIBLE);
		return info;
	}

	@Test
	public void theReaderInformationShowsTheReaderAndChangesItsKeyAndChecksIt() throws Exception {
		// The reader is chosen and plugged in before the settings are opened, so the information
		// screen finds it.
		Activity menu = logInAsStore();
		new PrefUtil(menu).setPrefData("dongle", "msm2100");
		CardReader.plugIn();
		menu.findViewById(R.id.btn_drawer_menu_set).performClick();
		Activity settings = next(menu);
		// The information screen is opened, finished and opened again; the second opening must
		// still show the reader's serial, model and key id.
		readerInformation(settings).finish();
		back();
		Activity info = readerInformation(settings);
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList(IcReader.SERIAL, "MSM2100-NICE1003", "DIK0000000000001")));
		// The key stored when the reader was set up is kept, to check that a key change replaces
		// it.
		String firstKey = server.data.getJSONArray("reader_keys").getJSONObject(0).getString("key");

		info.findViewById(R.id.btn_keychange).performClick();
		awaitReader();
		assertEquals("성공적으로 키 교체가 이루어졌습니다", dialogTexts().get(0));
		// A successful key change replaces the stored key in reader_keys.
		assertNotEquals(firstKey, server.data.getJSONArray("reader_keys").getJSONObject(0).getString("key"));
		press("확인");
		// The integrity check and then mutual authentication each run on the reader and report
		// success in a dialog, which is closed before the next button is pressed.
		info.findViewById(R.id.btn_integrity).performClick();
		awaitReader();
		assertEquals("무결성검증 성공!!", dialogTexts().get(0));
		press("확인");
		info.findViewById(R.id.btn_mutual).performClick();
		awaitReader();
		assertEquals("상호인증 성공!!", dialogTexts().get(0));
	}
}
