/*
 * Walks the settings screen that a store user opens from the main menu's drawer, covering the push
 * switch, choosing a card reader, Bluetooth and BLE reader lists, and choosing a printer. Each
 * test follows the screens by clicking and calling next, then checks what the app saved in
 * preferences and what the server account record holds. Restarting the server makes the app's next
 * request fail, which the tests use to check that a refused change is undone and nothing is saved.
 * Results of screens started for a result are handed back by hand through result.
 */
package com.mirenia.payat.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.help.AppInfoKTC;
import com.mirenia.payat.host.BluetoothDevices;
import com.mirenia.payat.host.PayServer;
import com.mirenia.util.PrefUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings from the main menu's drawer: push messages, the printer and the card reader (by Bluetooth and BLE). */
public class AppSettingTest extends AppRun {

	private Activity settings() throws Exception {
		Activity menu = logInAsStore();
		menu.findViewById(R.id.btn_drawer_menu_set).performClick();
		return next(menu);
	}

	private Activity open(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		return next(screen);
	}

	/** Closes the front screen, which has finished, and hands its result to the screen behind, which started it. */
	private void result(Activity front, Activity behind) {
		// Robolectric does not return results by itself, so the front screen's result code and
		// intent are handed to the screen behind against the intent it started for a result.
		back();
		shadowOf(behind).receiveResult(shadowOf(behind).getNextStartedActivityForResult().intent,
				shadowOf(front).getResultCode(), shadowOf(front).getResultIntent());
		idle();
	}

	/** The row of the Bluetooth list that shows the name (no text for null). */
	private static View row(Activity list, String name) {
		// Builds each row from the adapter instead of reading laid-out children, so rows off
		// screen are found too; a null name matches a row that shows no text at all.
		ListView rows = (ListView) list.findViewById(R.id.bluetooth_list);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (name == null ? texts(row).isEmpty() : texts(row).contains(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private JSONObject account() throws Exception {
		return server.find("accounts", "screen_name", "store1");
	}

	@Test
	public void thePushSwitchIsKeptByTheServerAndPutBackWhenRefused() throws Exception {
		Activity settings = settings();
		CheckBox push = (CheckBox) settings.findViewById(R.id.setting_option);
		// Push starts checked; each click toggles it, and the server's first device record holds
		// "no" and then "yes".
		assertTrue(push.isChecked());
		for (String enabled : new String[] { "no", "yes" }) {
			push.performClick();
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(enabled, account().getJSONArray("devices").getJSONObject(0).getString("push_enabled"));
		}

		// A restarted server no longer knows the log-in, so the next toggle is refused and both
		// the switch and key_push_check go back to checked.
		server.stop();
		server = PayServer.start(RuntimeEnvironment.getApplication());
		push.performClick();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(push.isChecked());
		assertEquals("true", new PrefUtil(settings).getPrefData("key_push_check", ""));
	}

	@Test
	public void aReaderIsChosenAndKeptByTheServer() throws Exception {
		Activity readers = open(settings(), R.id.btn_change_product);
		// Picking a reader asks for confirmation; once answered, the name shown, the dongle
		// preference and the server account all hold the new reader.
		awaitAnswer(readers, () -> readers.findViewById(R.id.dogle_zzepe).performClick());
		assertEquals("해당 리더기로 설정하시겠습니까?", dialogTexts().get(0));
		assertEquals("MSM-2000", ((TextView) readers.findViewById(R.id.dongle_txt)).getText().toString());
		assertEquals("payat3", new PrefUtil(readers).getPrefData("dongle", ""));
		assertEquals("payat3", account().getString("dongle"));
	}

	@Test
	public void aBluetoothReaderIsFoundRenamedAndConnected() throws Exception {
		Activity readers = open(settings(), R.id.btn_change_product);
		Activity list = open(readers, R.id.dogle_k2smart);
		assertTrue(texts(list.getWindow().getDecorView()).contains("K2Smart"));
		list.findViewById(R.id.btn_dongle_search).performClick();
		idle();
		// The search lists nearby devices, so a device that was not paired now has a row.
		row(list, "SPP-R200");

		// Renaming through the edit dialog changes the text of that row to the new name.
		row(list, "K2Smart").findViewById(R.id.btn_edit).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.payment_memo_edit)).setText("카운터 리더기");
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		row(list, "카운터 리더기");

		// Choosing a supported device asks to set it as the reader, closes the list, saves it to
		// the server and stores the value at IN_RANGE[2][1] as dongleip.
		awaitAnswer(list, () -> row(list, "UIDS-G7").findViewById(R.id.dogle_list_txt).performClick());
		assertEquals("리더기를 g7로 설정합니다.", dialogTexts().get(0));
		press("예");
		assertTrue(list.isFinishing());
		assertEquals("g7", account().getString("dongle"));
		assertEquals(BluetoothDevices.IN_RANGE[2][1], new PrefUtil(list).getPrefData("dongleip", ""));
		back();
		assertEquals("UIDS G7", ((TextView) readers.findViewById(R.id.dongle_txt)).getText().toString());
	}

	@Test
	public void anUnknownDeviceBluetoothOffAndTheServersRefusalChangeNoReader() throws Exception {
		Activity readers = open(settings(), R.id.btn_change_product);
		Activity list = open(readers, R.id.dogle_sh2000);
		// A device that is not a supported reader, and a device with no name, are both refused
		// with the same message.
		row(list, "BT Headset").findViewById(R.id.dogle_list_txt).performClick();
		assertEquals("지원하지않는 블루투스 장치입니다.", dialogTexts().get(0));
		press("확인");
		row(list, null).findViewById(R.id.dogle_list_txt).performClick();
		assertEquals("지원하지않는 블루투스 장치입니다.", dialogTexts().get(0));
		press("확인");

		// With the adapter off, the search only asks for Bluetooth to be turned on.
		BluetoothAdapter.getDefaultAdapter().disable();
		list.findViewById(R.id.btn_dongle_search).performClick();
		assertEquals("블루투스를 켜주세요.", dialogTexts().get(0));
		press("확인");
		back();

		server.stop();
		server = PayServer.start(RuntimeEnvironment.getApplication());
		awaitAnswer(readers, () -> readers.findViewById(R.id.dogle_zzepe).performClick());
		// Against the restarted server, the reader change fails with an expired log-in message,
		// and neither the server nor the preferences take the new reader.
		assertEquals("리더기 변경을 실패하였습니다.\n로그인 정보가 만료되었습니다. 다시 로그인해주세요.", dialogTexts().get(0));
		assertFalse(account().has("dongle"));
		assertNotEquals("payat3", new PrefUtil(readers).getPrefData("dongle", ""));
	}

	@Test
	public void aBleReaderIsScannedAndChosenFirstWhenTheProgramInformationAsksForIt() throws Exception {
		Activity settings = settings();
		// With the saved reader set to msm2100ble, the program information screen asks about the
		// reader; answering yes opens the reader list.
		new PrefUtil(settings).setPrefData("dongle", "msm2100ble");
		Activity info = open(settings, R.id.btn_program_info);
		assertTrue(info instanceof AppInfoKTC);
		press("예");
		Activity readers = next(info);
		Activity ble = open(readers, R.id.dongle_msm2100ble);
		ble.findViewById(R.id.btn_refresh).performClick();
		idle();
		ListView found = (ListView) ble.findViewById(R.id.pairedList);
		// Clicks the first device that the refresh scan found.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		assertEquals(BluetoothDevices.BLE[0] + "로 연결하시겠습니까?", dialogTexts().get(0));
		press("예");
		// The BLE screen's result goes back to the reader list, which then saves the reader to the
		// server and stores the BLE address.
		result(ble, readers);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("msm2100ble", account().getString("dongle"));
		assertEquals(BluetoothDevices.BLE[1], new PrefUtil(ble).getPrefData("MSM2000BLE_ADDRESS", ""));
	}

	@Test
	public void aPairedPrinterIsChosen() throws Exception {
		Activity print = open(settings(), R.id.btn_printer_setting);
		print.findViewById(R.id.btn_print_search).performClick();
		// The second choice of the search dialog opens the list of paired devices.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity list = next(print);
		List<String> printers = texts(list.getWindow().getDecorView());
		assertTrue(printers.containsAll(Arrays.asList("프린트 설정", "SMP-M240L", "SPP-R200II")));
		// Only printers are listed; the paired card reader is left out.
		assertFalse(printers.contains("K2Smart"));
		row(list, "SPP-R200II").findViewById(R.id.dogle_list_txt).performClick();
		assertEquals("spp200ii 프린트 설정이 완료되었습니다.", dialogTexts().get(0));
		press("예");
		result(list, print);
		assertEquals("spp200ii", new PrefUtil(print).getPrefData("printmodel", ""));
		// The printer label shows the value at PAIRED[1][1] for the chosen printer.
		assertEquals(BluetoothDevices.PAIRED[1][1], ((TextView) print.findViewById(R.id.lbl_printIP)).getText().toString());
	}

	@Test
	public void aReaderWithItsOwnPrinterTakesNoOther() throws Exception {
		Activity settings = settings();
		// With a reader that has its own printer saved as the dongle, the printer button starts no
		// screen and shows a dialog instead.
		new PrefUtil(settings).setPrefData("dongle", "spp200ii");
		settings.findViewById(R.id.btn_printer_setting).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals("프린터 통합 리더기를 사용중입니다.", dialogTexts().get(0));
	}
}
