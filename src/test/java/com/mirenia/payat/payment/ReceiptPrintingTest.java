package com.mirenia.payat.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.bixolon.printer.BixolonPrinter;
import com.mirenia.kkokjee.Spp200IIReader;
import com.mirenia.kkokjee.SyncrownWrapper;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.Printers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Receipt printing after a card payment, on the printer chosen in the printer setting (native graphics: the receipt is drawn with measured text). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPrintingTest extends AppRun {
	@Before
	public void freshProcess() {
		// The printers' drivers of an earlier test are gone, as in a new process.
		ReflectionHelpers.setStaticField(Spp200IIReader.class, "instance", null);
		ReflectionHelpers.setStaticField(SyncrownWrapper.class, "instance", null);
		BixolonPrinter.printed.clear();
		Printers.printed.clear();
	}

	/** From the main menu: settings, printer setting, the model's row (0 clears it), then the paired printer of the address listed; returns the printer setting. */
	private Activity choosePrinter(Activity menu, int model, String address) throws Exception {
		menu.findViewById(R.id.btn_drawer_menu_set).performClick();
		Activity settings = next(menu);
		settings.findViewById(R.id.btn_printer_setting).performClick();
		Activity printSetting = next(settings);
		printSetting.findViewById(R.id.btn_print_search).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(model);
		idle();
		if (model > 0) {
			Activity list = next(printSetting);
			ListView printers = list.findViewById(R.id.bluetooth_list);
			for (int i = 0; i < printers.getAdapter().getCount(); i++) {
				View row = printers.getAdapter().getView(i, null, printers);
				if (address.equals(row.getTag())) {
					row.findViewById(R.id.dogle_list_txt).performClick();
				}
			}
			press("예");
			shadowOf(printSetting).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
			back();
		}
		return printSetting;
	}

	/** Pays by card from the menu, signs and presses the receipt button; returns the receipt screen. */
	private Activity payAndPrint(Activity menu) throws Exception {
		Activity payCheck = cardPayment(menu, "12000", "아메리카노 3잔");
		awaitAnswer(payCheck, () -> CardReader.swipe(CardPaymentTest.CARD));
		Activity receipt = sign(next(payCheck));
		receipt.findViewById(R.id.btn_card_receipt).performClick();
		return receipt;
	}

	/** Whether the picture has black dots in it. */
	private static boolean inked(Bitmap picture) {
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < picture.getWidth(); x++) {
				if (picture.getPixel(x, y) == 0xFF000000) {
					return true;
				}
			}
		}
		return false;
	}

	/** Logs in and chooses the paired printer in the printer setting (the model's row there); returns the main menu. */
	private Activity printOn(String address, int model) throws Exception {
		Activity menu = logInAsStore();
		choosePrinter(menu, model, address);
		return menu;
	}

	/** Once the printer has printed that many receipts, the receipt screen's OK closes it. */
	private void printed(Activity print, int receipts) throws Exception {
		await(() -> Printers.printed.size() == receipts);
		assertEquals(receipts, Printers.printed.size());
		print.findViewById(R.id.btn_setting_home).performClick();
		back();
	}

	@Test
	public void anSmpPrinterPrintsTheCustomersAndTheStoresCopyOfEachReceiptOfTheRun() throws Exception {
		Activity menu = printOn(Printers.SMP_M240L, 2);
		printed(next(payAndPrint(menu)), 2);
		assertTrue(inked(Printers.printed.get(0)) && inked(Printers.printed.get(1)));
		printed(next(payAndPrint(menu)), 4);

		menu.findViewById(R.id.btn_main_list).performClick();
		Activity list = next(menu);
		answered();
		ListView deals = list.findViewById(R.id.transactions_listview);
		deals.getAdapter().getView(0, null, deals).findViewById(R.id.transactionsub).performClick();
		idle();
		list.findViewById(R.id.btn_repub).performClick();
		Activity reissue = next(list);
		reissue.findViewById(R.id.btn_card_receipt).performClick();
		printed(next(reissue), 6);

		Activity cash = pay(cashCheckout(menu, "7700"));
		cash.findViewById(R.id.nomal_receipt).performClick();
		printed(next(cash), 8);
	}

	@Test
	public void theSppR200iiPrintsTheCustomersAndTheStoresCopy() throws Exception {
		assertTrue(next(payAndPrint(printOn(Printers.SPP_R200II, 1))) instanceof ReceiptPrint);
		await(() -> BixolonPrinter.printed.size() == 2);
		assertEquals(2, BixolonPrinter.printed.size());
	}

	@Test
	public void aPrinterSwitchedOffIsReportedAndNothingPrints() throws Exception {
		Activity menu = printOn(Printers.SMP_M240L, 2);
		Printers.switchOff(Printers.SMP_M240L);
		assertTrue(next(payAndPrint(menu)) instanceof ReceiptPrint);
		await(() -> dialogTexts().contains("프린터와 연결할 수 없습니다"));
		assertTrue(dialogTexts().contains("프린터와 연결할 수 없습니다"));
		assertTrue(Printers.printed.isEmpty());
	}

	@Test
	public void withTheChoiceClearedTheReceiptIsSentInstead() throws Exception {
		Activity menu = printOn(Printers.SMP_M240L, 2);
		choosePrinter(menu, 0, null);
		Activity receipt = payAndPrint(menu);
		assertNull(next(receipt));
		assertEquals(View.VISIBLE, receipt.findViewById(R.id.card_input_layout).getVisibility());
		assertTrue(Printers.printed.isEmpty());
	}
}
