/*
 * Worker thread that runs the activity's scanner.runScan off the calling thread. If scanner is
 * null when run starts, the thread just ends.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

final class BackgroundScanThread extends Thread
{
	final BackgroundScanActivity activity;

	BackgroundScanThread(BackgroundScanActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if(activity.scanner != null) {
			activity.scanner.runScan();
		}
	}
}
