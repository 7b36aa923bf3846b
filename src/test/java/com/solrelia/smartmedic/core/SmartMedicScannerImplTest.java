/*
 * Drives SmartMedicScannerImpl over packages installed into Robolectric's package manager. A
 * shared listener records the count onStart gives, each package onItemFound reports, and whether
 * onFinish ran. The scan reports apart from the test thread, so the tests sleep and then poll
 * isScanning before asserting. The last test runs SmartMedicJni's checkAll and then stopCheck.
 */
package com.solrelia.smartmedic.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.solrelia.smartmedic.OnScanListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scan over the installed apps, as the scan screens drive it: stop holds it, continue resumes, finish ends it. */
@RunWith(RobolectricTestRunner.class)
public class SmartMedicScannerImplTest {
	/**
	 * Callbacks add to found while the test reads it, so each add locks the list; total and done
	 * are volatile for the same reason.
	 */
	final List<String> found = new ArrayList<String>();
	/**
	 * Stays -1 until onStart runs, so a scan that never started cannot pass the later comparison
	 * with found.size(), which is at least zero.
	 */
	volatile int total = -1;
	volatile boolean done;

	final OnScanListener listener = new OnScanListener() {
		public void onStep(boolean success) {
		}

		public void onStart(String module, int count) {
			total = count;
		}

		public void onProgress(String packageName, float percent) {
		}

		public void onItemFound(String packageName, String itemName) {
			synchronized (found) {
				found.add(packageName);
			}
		}

		public void onFinish(String result) {
			done = true;
		}
	};

	private SmartMedicScannerImpl scanner(String... packages) {
		for (String name : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		SmartMedicScannerImpl scanner = new SmartMedicScannerImpl(Robolectric.buildActivity(Activity.class).get());
		scanner.setScanListener(listener);
		scanner.setInterval(100);
		return scanner;
	}

	private void waitWhileScanning(SmartMedicScannerImpl scanner) throws InterruptedException {
		// Polls at most 250 times 20 ms, about five seconds, and returns early once isScanning is
		// false. A scan still running then fails the assert that follows instead of hanging the
		// test.
		for (int i = 0; i < 250 && scanner.isScanning(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void stopHoldsTheScanAndContinueReportsEveryApp() throws Exception {
		SmartMedicScannerImpl scanner = scanner("com.example.one", "com.example.two");
		scanner.startScan();
		scanner.stopScan();
		// The pause gives a held scan time to report anything it wrongly would; isScanning stays
		// true because stop only holds the scan.
		Thread.sleep(300);
		assertTrue(scanner.isScanning());
		assertTrue(found.isEmpty());

		scanner.continueScan();
		waitWhileScanning(scanner);
		assertFalse(scanner.isScanning());
		assertTrue(done);
		// total is the count onStart gave, so each counted app must appear exactly as often as the
		// scan counted it.
		assertEquals(total, found.size());
		assertTrue(found.contains("com.example.one") && found.contains("com.example.two"));
	}

	@Test
	public void finishEndsAStoppedScanWithoutTheRest() throws Exception {
		SmartMedicScannerImpl scanner = scanner("com.example.one");
		scanner.startScan();
		scanner.stopScan();
		Thread.sleep(100);
		// finishScan on a held scan must end it and call onFinish without reporting the one
		// installed app.
		scanner.finishScan();
		waitWhileScanning(scanner);
		assertFalse(scanner.isScanning());
		assertTrue(done);
		assertTrue(found.isEmpty());
	}

	/** A full check while the engine's library is not loaded gives up and leaves the engine free for the next call. */
	@Test
	public void aCheckWithoutTheLibraryLeavesTheEngineFree() throws Exception {
		SmartMedicJni jni = new SmartMedicJni(RuntimeEnvironment.getApplication(), null);
		jni.checkAll(true);
		// stopCheck runs on its own thread, so a hang shows up as a thread still alive after the
		// 60-second join rather than as a blocked test.
		Thread stop = new Thread(jni::stopCheck);
		stop.start();
		stop.join(60000);
		assertFalse(stop.isAlive());
	}
}
