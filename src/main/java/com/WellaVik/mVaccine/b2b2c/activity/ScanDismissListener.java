/*
 * Dialog button handler that dismisses the dialog and sets the host activity's runScanFlag to
 * true, setting no result code.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanDismissListener
	implements DialogInterface.OnClickListener
{
	final DialogHost host;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		host.activity.runScanFlag = true;
	}

	ScanDismissListener(DialogHost host)
	{
		this.host = host;
	}
}
