package com.mirenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.solrelia.smartmedic.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The anti-malware calls of the app's screens, with the engine's native library absent (as here). */
@RunWith(RobolectricTestRunner.class)
public class VaccineUtilTest {

	/** The scan screen that runVaccine opens answers "no malware" (EMPTY_VIRUS) at once and closes. */
	@Test
	public void scanScreenEndsCleanWithoutEngine() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		VaccineUtil.initVaccine(screen);
		VaccineUtil.runVaccine(screen);

		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(VaccineUtil.VACCINE_REQUEST_CODE, started.requestCode);
		BackgroundScanActivity scan = Robolectric.buildActivity(BackgroundScanActivity.class, started.intent).create().get();
		assertTrue(scan.isFinishing());
		assertEquals(Constants.EMPTY_VIRUS, shadowOf(scan).getResultCode());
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
