/*
 * Dialog button handler that calls closeNotifiationBar, dismisses the dialog, and sets result
 * 1200. It then finishes the screen, moves the task to the back, and ends by killing the app's own
 * process.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;
import android.os.Process;

final class BgRtCheckExitListener
	implements DialogInterface.OnClickListener
{
	final BackgroundScan check;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		check.closeNotifiationBar();
		dialog.dismiss();
		check.setResult(1200);
		check.finish();
		check.moveTaskToBack(true);
		check.finish();
		Process.killProcess(Process.myPid());
	}

	BgRtCheckExitListener(BackgroundScan check)
	{
		this.check = check;
	}
}
