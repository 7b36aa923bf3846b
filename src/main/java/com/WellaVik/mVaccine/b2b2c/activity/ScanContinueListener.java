/*
 * Dialog button handler that dismisses the dialog, sets result 1220, and sets the activity's
 * scanState to 1, leaving the activity running.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanContinueListener
	implements DialogInterface.OnClickListener
{
	final DialogHost host;

	ScanContinueListener(DialogHost host)
	{
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		host.activity.setResult(1220);
		host.activity.scanState = 1;
	}
}
