/*
 * Dialog button handler that dismisses the dialog, sets result code 1220 on the BackgroundScan,
 * passes the same code to setResultAndBroadcasting, then finishes it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckContinueListener
	implements DialogInterface.OnClickListener
{
	final BackgroundScan check;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		check.setResult(1220);
		check.setResultAndBroadcasting(1220);
		check.finish();
	}

	BgRtCheckContinueListener(BackgroundScan check)
	{
		this.check = check;
	}
}
