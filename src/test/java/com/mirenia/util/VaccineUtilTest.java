package com.mirenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.mirenia.main.MainMenu;
import com.mirenia.payat.AppRun;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The anti-malware calls of the app's screens, with the engine's native library absent (as here). */
public class VaccineUtilTest extends AppRun {

	/**
	 * At start the log-in screen runs the scan with the SDK's site id and licence key; the engine that takes them
	 * does not load, so the scan answers "no malware" (EMPTY_VIRUS) at once and the log-in goes on. A scan that
	 * ends on a rooted phone closes the app.
	 */
	@Test
	public void scanAtStartAnswersCleanWithoutEngineAndLogInGoesOn() throws Exception {
		Activity login = launch();
		assertTrue(scan instanceof BackgroundScanActivity);
		assertEquals(Constants.EMPTY_VIRUS, shadowOf(scan).getResultCode());
		assertEquals("YOUR_LICENSE_KEY", Constants.license_key);
		assertFalse(SmartMedicJni.loaded);
		assertTrue(logIn(login, "store1", "pass1234") instanceof MainMenu);

		shadowOf(login).receiveResult(scan.getIntent(), Constants.RT_EXIT_APP, null);
		assertTrue(login.isFinishing());
	}

	/** The rooting check, switched on, sets the SDK's site and licence and lets the screen go on when the engine can't tell. */
	@Test
	public void rootingCheckKeepsScreenWhenEngineCannotTell() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		VaccineUtil.isRooting = true;
		try {
			VaccineUtil.rootingCheck(screen);
		} finally {
			VaccineUtil.isRooting = false;
		}
		assertEquals("YOUR_LICENSE_KEY", Constants.license_key);
		assertFalse(screen.isFinishing());
	}
}
