/*
 * Drives the card-swipe practice screen that a store user reaches from the main menu's card
 * button, feeding swipes through practiceSwipe and reading the counters, the score dialog and the
 * reader record the server keeps. Each test logs in first, so the practice opens only while
 * practice has not been completed. Once btn_complete is pressed, the same menu button leads to
 * MainTabView instead. The score is kept for a user who logs in again and starts from zero for
 * another user, who reaches practice through help.
 */
package com.mirenia.payat.help.start;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Build;
import android.widget.TextView;

import com.mirenia.main.MainTabView;
import com.mirenia.payat.AppRun;
import com.mirenia.payat.R;
import com.mirenia.util.MSRTracker;
import com.mirenia.util.PrefUtil;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** The card-swipe practice on the default reader, from the main menu's card button, and its score. */
public class PracticeTest extends AppRun {
	/**
	 * Track data given to practiceSwipe as one good read; passing null instead counts as a failed
	 * read, as the totals below show.
	 */
	static final String CARD = "9410123456789012=28121010000000000000";

	/** The main menu's card button of a user who has not practised: the practice screen. */
	private Activity practice(Activity menu) throws Exception {
		menu.findViewById(R.id.btn_main_card).performClick();
		return next(menu);
	}

	private static void score(Activity practice) {
		practice.findViewById(R.id.btn_view_score).performClick();
		idle();
	}

	@Test
	public void aNewUserPractisesSwipesUntilDoneAndThenPaysByCard() throws Exception {
		Activity menu = logInAsStore();
		Activity practice = practice(menu);
		assertTrue(practice instanceof StartPayat);
		practiceSwipe(practice, CARD);
		// The first good swipe marks the reader model as checked in preferences; waiting for that
		// flag keeps the next swipes from racing it.
		await(() -> new PrefUtil(practice).getPrefData(MSRTracker.KEY_MODEL_CHECKED, "").equals("true"));
		practiceSwipe(practice, null);
		practiceSwipe(practice, CARD);
		// Three swipes, two good: 2 / 3 gives 66.7, and the run ends on a good read after a
		// failure, so the combo reads 1.
		assertTrue(texts(practice.getWindow().getDecorView()).containsAll(Arrays.asList("1 combo!", "66.7", "3", "2", "1")));
		JSONObject device = server.find("msr_devices", "model", Build.MODEL);
		// The device record is fetched once and polled until the server has counted the third
		// swipe, before its fields are compared.
		await(() -> device.optInt("total") == 3);
		assertEquals("true 3 2", device.get("checked") + " " + device.get("total") + " " + device.get("success"));

		score(practice);
		// The first two dialog texts are passed over; the next eight are the total, the good and
		// failed counts, the rate, and the four streak lines for success, fail, success.
		assertEquals(Arrays.asList("총 3회", "2회", "1회", "66.7%", "1회 연속 성공", "1회 연속 성공", "1회 연속 실패", "1회 연속 실패"), dialogTexts().subList(2, 10));
		press("OK");
		practice.findViewById(R.id.btn_complete).performClick();
		back();
		menu.findViewById(R.id.btn_main_card).performClick();
		// After completing the practice, the same card button opens MainTabView instead of the
		// practice.
		assertTrue(next(menu) instanceof MainTabView);
	}

	@Test
	public void resetClearsTheScore() throws Exception {
		Activity practice = practice(logInAsStore());
		practiceSwipe(practice, CARD);
		score(practice);
		press("Reset");
		// Reset zeroes the total in the dialog at once; reopening the score shows the zero was
		// kept.
		assertTrue(dialogTexts().contains("총 0회"));
		press("OK");
		score(practice);
		assertEquals("총 0회", dialogTexts().get(2));
	}

	@Test
	public void theScoreIsKeptForTheSameUserAndDroppedForAnother() throws Exception {
		// Seeing the score ends the practice: the other user reaches it through help.
		Activity practice = practice(logInAsStore());
		practiceSwipe(practice, null);
		// A second log-in as the same store opens the practice again, and the one failed swipe
		// from before is still counted.
		practice = practice(logInAsStore());
		score(practice);
		assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("총 1회", "0회", "1회 연속 실패")));
		press("OK");

		// staff1 is a different user, so the score read through help starts at a total of zero.
		Activity menu = logIn(launch(), "staff1", "pass5678");
		menu.findViewById(R.id.btn_drawer_menu_help).performClick();
		Activity help = next(menu);
		help.findViewById(R.id.btn_help1).performClick();
		score(next(help));
		assertEquals("총 0회", dialogTexts().get(2));
	}
}
