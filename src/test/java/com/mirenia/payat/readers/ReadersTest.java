package com.mirenia.payat.readers;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.BleReader;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.Printers;
import com.mirenia.kkokjee.Spp200IIReader;
import com.bixolon.printer.BixolonPrinter;
import com.mirenia.payat.payment.CardSign;

import org.junit.Test;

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

	/** The reader that the server stand-in holds for the store. */
	private String dongle() {
		try {
			return server.find("stores", "group_no", "100").getString("dongle");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void payat3ReadsACardWithThePhonesAudioTableFromTheServer() throws Exception {
		Activity menu = logInAsStore();
		chooseReader(menu, R.id.dogle_zzepe);
		assertEquals("해당 리더기로 설정하시겠습니까?", dialogTexts().get(0));
		press("예");
		assertEquals("payat3", dongle());
		Activity payCheck = cardPayment(menu, "12000", "아메리카노 3잔");
		awaitAnswer(payCheck, () -> CardReader.swipe(CARD));
		assertEquals(2, LibVariable.param1);
		assertTrue(next(payCheck) instanceof CardSign);
	}

	@Test
	public void msm2000bleIsFoundConnectedAndReadsACard() throws Exception {
		Activity menu = logInAsStore();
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
		awaitAnswer(payCheck, () -> BleReader.swipe(CARD));
		assertTrue(next(payCheck) instanceof CardSign);
	}

	@Test
	public void theSppR200iisReaderIsPairedConnectedAndReadsACard() throws Exception {
		Printers.pair("SPP-R200II", Printers.SPP_R200II);
		Activity menu = logInAsStore();
		Activity dongles = chooseReader(menu, R.id.dogle_spp200);
		Activity paired = next(dongles);
		ListView list = paired.findViewById(R.id.bluetooth_list);
		View row = list.getAdapter().getView(0, null, list);
		awaitAnswer(paired, () -> row.findViewById(R.id.dogle_list_txt).performClick());
		assertEquals("리더기를 spp200ii로 설정합니다.", dialogTexts().get(0));
		press("예");
		assertEquals("spp200ii", dongle());
		Activity payCheck = cardPayment(menu, "12000", "아메리카노 3잔");
		shadowOf(payCheck).getNextStartedActivity();
		await(() -> Spp200IIReader.getInstance(payCheck).mIsConnected);
		awaitAnswer(payCheck, () -> BixolonPrinter.swipe(CARD));
		assertTrue(next(payCheck) instanceof CardSign);
	}
}
