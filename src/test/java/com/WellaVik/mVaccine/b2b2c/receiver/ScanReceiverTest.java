/*
 * Robolectric test of how ScanReceiver handles a package-install intent. With the static licence
 * key blanked, no service is started. With a key set, OnInstallService is started.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.WellaVik.mVaccine.b2b2c.service.OnInstallService;
import com.solrelia.smartmedic.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanReceiverTest {

	/** A newly installed app starts the real-time scan, but only once the SDK holds a licence key. */
	@Test
	public void installStartsRealtimeScanOnlyWithLicence() {
		Application app = RuntimeEnvironment.getApplication();
		// The same intent is used for both calls, so only the licence key differs between them.
		Intent installed = new Intent("").setData(Uri.parse("package:com.example.app")); // the action is hidden (blank)
		String key = Constants.license_key;
		try {
			Constants.license_key = "";
			new ScanReceiver().onReceive(app, installed);
			// getNextStartedService takes the entry out of the queue, so the later check sees only
			// what the second onReceive started.
			assertNull(shadowOf(app).getNextStartedService());

			Constants.license_key = "YOUR_LICENSE_KEY";
			new ScanReceiver().onReceive(app, installed);
			assertEquals(OnInstallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		} finally {
			// Restoring the static key in finally keeps other tests on the original value even
			// when an assertion fails.
			Constants.license_key = key;
		}
	}
}
