/*
 * Dialog button handler that dismisses the dialog and sets result 1210 and scanState 1. Unlike
 * ScanFinishListener, it leaves the activity running.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanSkipListener
	implements DialogInterface.OnClickListener
{
	final DialogHost host;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		host.activity.setResult(1210);
		host.activity.scanState = 1;
	}

	ScanSkipListener(DialogHost host)
	{
		this.host = host;
	}
}
