package com.mirenia.payat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mirenia.payat.host.CardReader;
import com.mirenia.payat.host.IcReader;
import com.mirenia.payat.payment.CardReceipt;
import com.mirenia.payat.reader.IcReaderTest;
import com.mirenia.util.PrefUtil;
import com.mirenia.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app (README, "Start"): the server stand-in, then the manifest's launcher activity;
 * prints the texts on the screen and writes its picture to target/screens/. With -Dpayat.id and
 * -Dpayat.pw it logs in with them and shows the next screen the same way; with -Dpayat.card (a card's
 * track 2) it then pays by card with it (-Dpayat.reader=msm2100 or msm2100ble: inserted in the IC reader); with -Dpayat.chat it sends that message in the group chat; with
 * -Dpayat.push the push service then delivers that message (the dialog's "see now" opens the chat, or the
 * open chat shows it); with -Dpayat.practice (tracks 2) it swipes them on the practice.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppRun {

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		print(screen);
		String id = System.getProperty("payat.id");
		if (id != null) {
			Activity next = logIn(screen, id, System.getProperty("payat.pw", ""));
			print(next != null ? next : screen);
			String card = System.getProperty("payat.card");
			if (card != null && next != null) {
				payByCard(next, card);
			}
			Activity chat = null;
			if (System.getProperty("payat.chat") != null && next != null) {
				chat = chat(next);
				print(chat);
				sendChat(chat, System.getProperty("payat.chat"));
				print(chat);
			}
			if (System.getProperty("payat.push") != null && next != null) {
				push(System.getProperty("payat.push"));
				Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (opened != null) {
					Activity dialog = show(opened);
					print(dialog);
					press("지금보기");
					chat = messagesShown(next(dialog));
				}
				print(chat);
			}
			String swipes = System.getProperty("payat.practice");
			if (swipes != null && next != null) {
				practise(next, swipes);
			}
		}
	}

	/**
	 * Pays -Dpayat.amount (default 1000) by card from the main menu: the card button, the amount,
	 * the card (track 2) swiped on the reader stand-in, the signature; with -Dpayat.receipt, sends the
	 * receipt there and shows the receipt picture. Prints each screen.
	 */
	private void payByCard(Activity menu, String card) throws Exception {
		String reader = System.getProperty("payat.reader", "");
		boolean ic = reader.startsWith("msm2100");
		if (reader.equals("msm2100")) {
			new PrefUtil(menu).setPrefData("dongle", "msm2100");
		} else if (ic) {
			IcReaderTest.bleReader(menu);
		}
		Activity screen = cardPayment(menu, System.getProperty("payat.amount", "1000"), "");
		print(screen != null ? screen : menu);
		if (screen == null) {
			return;
		}
		if (ic) {
			CardReader.plugIn();
			for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() instanceof LoadingDialog; i++) {
				awaitAnswer(screen, () -> { });
			}
			IcReader.insert(card);
			awaitAnswer(screen, () -> press("확인"));
		} else {
			awaitAnswer(screen, () -> CardReader.swipe(card));
		}
		Activity sign = next(screen);
		print(sign != null ? sign : screen);
		Activity receipt = sign == null ? null : sign(sign);
		print(receipt != null ? receipt : sign != null ? sign : screen);
		String recipient = System.getProperty("payat.receipt");
		if (receipt instanceof CardReceipt && recipient != null) {
			sendReceipt(receipt, recipient);
			print(receipt);
			press("예");
			receipt.findViewById(R.id.btn_card_pay_recepict).performClick();
			print(next(receipt));
		}
	}

	/**
	 * The swipe practice from the main menu's card button: swipes each track 2 of -Dpayat.practice
	 * (comma-separated, "-" a card that cannot be read), then shows the score. Prints each screen.
	 */
	private void practise(Activity menu, String swipes) throws Exception {
		menu.findViewById(R.id.btn_main_card).performClick();
		Activity practice = next(menu);
		for (String track : swipes.split(",")) {
			practiceSwipe(practice, track.equals("-") ? null : track);
		}
		practice.findViewById(R.id.btn_view_score).performClick();
		idle();
		print(practice);
	}

	private static void print(Activity screen) throws Exception {
		String name = screen.getClass().getSimpleName();
		System.out.println("== " + name);
		for (String text : texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		for (String text : dialogTexts()) {
			System.out.println("  [dialog] " + text);
		}
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		laidOut(screen).draw(new Canvas(picture));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: " + file);
	}
}
