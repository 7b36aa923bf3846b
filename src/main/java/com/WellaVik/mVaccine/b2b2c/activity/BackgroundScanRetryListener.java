/*
 * Dialog button handler that ignores which button was pressed and calls openResultLog on the
 * BackgroundScanActivity it was built with.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanRetryListener
	implements DialogInterface.OnClickListener
{
	final BackgroundScanActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.openResultLog();
	}

	BackgroundScanRetryListener(BackgroundScanActivity activity)
	{
		this.activity = activity;
	}
}
