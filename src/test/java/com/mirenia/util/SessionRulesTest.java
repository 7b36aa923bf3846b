/*
 * Robolectric checks of two session rules in SimpleCrypto, PrefUtil and PayAtSingleton. Card track
 * data encrypted with the login time is decrypted with SimpleCrypto.getLoginTime after
 * PrefUtil.logOut(0), and does not come back with any other time. A log-out clears the stored key
 * number, dongle and printer model and the singleton's token, and keeps the screen name only when
 * logOut gets 1.
 */
package com.mirenia.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session rules: card data sealed with the login time, and what a log-out keeps. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
	private static final String TRACK = ";9410123412341234=25121010000000000000?";

	@Test
	public void cardDataOpensOnlyWithTheLoginTimeItWasSealedWith() throws Exception {
		SimpleCrypto.setLoginTime("20240105093000");
		String sealed = SimpleCrypto.encrypt(PayAtSingleton.getInstance().getLoginTime(), TRACK);
		assertNotEquals(TRACK, sealed);

		// A log-out renews the session bean but not the login time, so the data still opens.
		new PrefUtil(RuntimeEnvironment.getApplication()).logOut(0);
		assertEquals(TRACK, SimpleCrypto.decrypt(SimpleCrypto.getLoginTime(), sealed));

		// A wrong time may throw or give other text; both count as a failure to open.
		String other;
		try {
			other = SimpleCrypto.decrypt("20240105093001", sealed);
		} catch (Exception e) {
			other = null;
		}
		assertNotEquals(TRACK, other);
	}

	@Test
	public void logOutKeepsTheScreenNameOnlyWhenAskedTo() {
		PrefUtil pref = new PrefUtil(RuntimeEnvironment.getApplication());
		for (int keep : new int[] { 1, 0 }) {
			// The values are set again on each pass, so the pass with 0 does not depend on the
			// pass with 1.
			pref.setPrefData("key_screen_name", "store01");
			pref.setPrefData("key_no", "17");
			pref.setPrefData("dongle", "msm2100");
			pref.setPrefData("printmodel", "SMP-M240L");
			PayAtSingleton.getInstance().setToken("t0k3n");

			pref.logOut(keep);

			// A new PrefUtil checks what the log-out left stored.
			PrefUtil reread = new PrefUtil(RuntimeEnvironment.getApplication());
			assertEquals(keep == 1 ? "store01" : "", reread.getPrefData("key_screen_name", ""));
			assertEquals("", reread.getPrefData("key_no", ""));
			assertEquals("", reread.getPrefData("dongle", ""));
			assertEquals("", reread.getPrefData("printmodel", ""));
			assertNull(PayAtSingleton.getInstance().getToken());
		}
	}
}
