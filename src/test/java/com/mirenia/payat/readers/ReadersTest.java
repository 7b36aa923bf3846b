package com.mirenia.payat.readers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.bixolon.printer.BixolonPrinter;
import com.mirenia.kkokjee.Spp200IIReader;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.BleReader;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.Printers;
import com.mirenia.payat.payment.CardSign;
import com.mirenia.payat.transactions.CardCancelReceipt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zp.cardreader.libmsm.LibVariable;

/** Card payments read through the other readers, each chosen in the reader setting, against the server stand-in. */
public class ReadersTest extends AppRun {
	static final String CARD = "9410123456789012=28121010000000000000";

	/** From the main menu: settings, reader change, the reader's row; returns the reader setting screen. */
	private Activity chooseReader(Activity menu, int row) throws Exception {
		menu.findViewById(R.id.btn_drawer_menu_set).performClick();
		Activity settings = next(menu);
		settings.findViewById(R.id.btn_change_product).performClick();
		Activity dongles = next(settings);
		awaitAnswer(dongles, () -> dongles.findViewById(row).performClick());
		return dongles;
	}

	/** The reader that the server stand-in holds for the account. */
	private String dongle() {
		try {
			return server.find("accounts", "screen_name", "store1").optString("dongle");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in, chooses payat3 and goes to the card payment with the reader plugged in. */
	private Activity payat3() throws Exception {
		return cardPayment(payat3Menu(), "12000", "아메리카노 3잔");
	}

	/** Logs in and chooses payat3 with the reader plugged in; returns the main menu. */
	private Activity payat3Menu() throws Exception {
		Activity menu = logInAsStore();
		chooseReader(menu, R.id.dogle_zzepe);
		assertEquals("해당 리더기로 설정하시겠습니까?", dialogTexts().get(0));
		press("예");
		assertEquals("payat3", dongle());
		LibVariable.param1 = -1;
		CardReader.plugIn();
		return menu;
	}

	/** From the main menu, finds and chooses the BLE reader and goes to the card payment, connected to it. */
	private Activity msm2000ble(Activity menu) throws Exception {
		Activity dongles = chooseReader(menu, R.id.dongle_msm2000ble);
		Activity scan = next(dongles);
		scan.findViewById(R.id.btn_refresh).performClick();
		BleReader.switchOn();
		ListView found = scan.findViewById(R.id.pairedList);
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		press("예");
		shadowOf(dongles).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), null);
		back();
		await(() -> dongle().equals("msm2000ble"));
		Activity payCheck = cardPayment(menu, "12000", "아메리카노 3잔");
		await(() -> dialogTexts().contains("카드를 꽂거나 스와이핑 하세요"));
		press("확인");
		return payCheck;
	}

	/** Logs in and chooses the paired SPP-R200II as the reader; returns the main menu. */
	private Activity spp200ii() throws Exception {
		// A fresh process: the reader of an earlier test is gone.
		ReflectionHelpers.setStaticField(Spp200IIReader.class, "instance", null);
		Activity menu = logInAsStore();
		Activity paired = next(chooseReader(menu, R.id.dogle_spp200));
		ListView list = paired.findViewById(R.id.bluetooth_list);
		int row = 0;
		while (!Printers.SPP_R200II.equals(list.getAdapter().getView(row, null, list).getTag())) {
			row++;
		}
		View printer = list.getAdapter().getView(row, null, list);
		awaitAnswer(paired, () -> printer.findViewById(R.id.dogle_list_txt).performClick());
		assertEquals("리더기를 spp200ii로 설정합니다.", dialogTexts().get(0));
		press("예");
		assertEquals("spp200ii", dongle());
		return menu;
	}

	/** The card payment from the menu, past the request to switch Bluetooth on. */
	private Activity bluetoothPayment(Activity menu) throws Exception {
		Activity payCheck = cardPayment(menu, "12000", "아메리카노 3잔");
		shadowOf(payCheck).getNextStartedActivity();
		return payCheck;
	}

	/** Whether the payment screen shows its reader connected. */
	private static boolean connected(Activity payCheck) {
		return shadowOf(payCheck.findViewById(R.id.product_notic).getBackground()).getCreatedFromResId() == R.drawable.img_notice_yes;
	}

	@Test
	public void payat3AsksAgainForAnUnreadCardAndReadsACardWithThePhonesAudioTableFromTheServer() throws Exception {
		Activity payCheck = payat3();
		CardReader.swipe(null);
		await(() -> "카드를 다시 읽어주세요.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(payCheck).getNextStartedActivity());
		awaitAnswer(payCheck, () -> CardReader.swipe(CARD));
		assertEquals(0, LibVariable.param1);
		assertTrue(next(payCheck) instanceof CardSign);
	}

	/**
	 * Pays on the payment screen with the card (the reader's swipe), signs, makes the deal a day old and
	 * cancels it from the main menu's deal list, the card read again on the cancel screen once the reader
	 * is ready; checks that the deal is cancelled.
	 */
	private void payAndCancel(Activity menu, Activity payCheck, Runnable swipe, Consumer<Activity> ready) throws Exception {
		awaitAnswer(payCheck, swipe);
		sign(next(payCheck));
		JSONArray deals = server.data.getJSONArray("payments");
		deals.getJSONObject(deals.length() - 1).put("regdate",
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ").format(new Date(System.currentTimeMillis() - 86400000L)));
		menu.findViewById(R.id.btn_main_list).performClick();
		Activity list = next(menu);
		ListView rows = list.findViewById(R.id.transactions_listview);
		await(() -> rows.getAdapter().getCount() > 0);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.transactionsub).performClick();
		idle();
		((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("DETAIL").getView().findViewById(R.id.btn_cancel_trans).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		Activity direct = next(list);
		ready.accept(direct);
		awaitAnswer(direct, swipe);
		assertTrue(sign(next(direct)) instanceof CardCancelReceipt);
		assertEquals("cancel", deals.getJSONObject(deals.length() - 1).getString("transaction_type"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void payat3ReadsTheCardOfADayOldDealToCancel() throws Exception {
		Activity menu = payat3Menu();
		payAndCancel(menu, cardPayment(menu, "12000", "아메리카노 3잔"), () -> CardReader.swipe(CARD), direct -> {
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theBleReaderReadsTheCardOfADayOldDealToCancel() throws Exception {
		Activity menu = logInAsStore();
		payAndCancel(menu, msm2000ble(menu), () -> BleReader.swipe(CARD), direct -> {
			try {
				await(() -> dialogTexts().contains("카드를 꽂거나 스와이핑 하세요"));
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			press("확인");
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theSppR200iisReaderReadsTheCardOfADayOldDealToCancel() throws Exception {
		Activity menu = spp200ii();
		Activity payCheck = bluetoothPayment(menu);
		await(() -> Spp200IIReader.getInstance(payCheck).mIsConnected);
		payAndCancel(menu, payCheck, () -> BixolonPrinter.swipe(CARD), direct -> shadowOf(direct).getNextStartedActivity());
	}

	@Test
	public void payat3ShowsItUnplugged() throws Exception {
		Activity payCheck = payat3();
		await(() -> connected(payCheck));
		CardReader.unplug();
		assertFalse(connected(payCheck));
	}

	@Test
	public void msm2000bleIsFoundAndAsksAgainForAnUnreadCardAndReadsACard() throws Exception {
		Activity payCheck = msm2000ble(logInAsStore());
		BleReader.swipe(null);
		assertEquals("카드를 다시 읽어주세요", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(payCheck).getNextStartedActivity());
		awaitAnswer(payCheck, () -> BleReader.swipe(CARD));
		assertTrue(next(payCheck) instanceof CardSign);
	}

	@Test
	public void msm2000bleShowsItDisconnected() throws Exception {
		Activity payCheck = msm2000ble(logInAsStore());
		assertTrue(connected(payCheck));
		BleReader.switchOff();
		assertFalse(connected(payCheck));
	}

	@Test
	public void theSppR200iisReaderIgnoresABrokenTrackAndReadsACard() throws Exception {
		Activity payCheck = bluetoothPayment(spp200ii());
		await(() -> Spp200IIReader.getInstance(payCheck).mIsConnected);
		BixolonPrinter.swipe("9410123456789012");
		idle();
		assertNull(shadowOf(payCheck).getNextStartedActivity());
		awaitAnswer(payCheck, () -> BixolonPrinter.swipe(CARD));
		assertTrue(next(payCheck) instanceof CardSign);
	}

	@Test
	public void theSppR200iiSwitchedOffDoesNotConnect() throws Exception {
		Activity menu = spp200ii();
		Printers.switchOff(Printers.SPP_R200II);
		Activity payCheck = bluetoothPayment(menu);
		await(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Spp200IIReader.getInstance(payCheck).mIsConnected);
		assertFalse(connected(payCheck));
	}
}
