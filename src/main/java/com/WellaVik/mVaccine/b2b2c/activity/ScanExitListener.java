/*
 * Dialog button handler that dismisses the dialog, sets result code 1240 on the host's activity,
 * and then finishes it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanExitListener
	implements DialogInterface.OnClickListener
{
	final DialogHost host;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		host.activity.setResult(1240);
		host.activity.finish();
	}

	ScanExitListener(DialogHost host)
	{
		this.host = host;
	}
}
