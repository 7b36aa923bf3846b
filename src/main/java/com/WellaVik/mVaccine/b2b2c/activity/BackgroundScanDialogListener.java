/*
 * Dialog button handler that calls retryScan on the given BackgroundScan for any button, without
 * dismissing the dialog itself.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanDialogListener
	implements DialogInterface.OnClickListener
{
	final BackgroundScan scan;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		scan.retryScan();
	}

	BackgroundScanDialogListener(BackgroundScan scan)
	{
		this.scan = scan;
	}
}
