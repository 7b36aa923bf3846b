/*
 * View click handler that sets showExit on the host activity, dismisses its progressDialogBase,
 * and then clears that field to null.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanPopupDismissListener
	implements android.view.View.OnClickListener
{
	final DialogHost host;

	@Override
	public void onClick(View v)
	{
		host.activity.showExit = true;
		host.activity.progressDialogBase.dismiss();
		host.activity.progressDialogBase = null;
	}

	ScanPopupDismissListener(DialogHost dialoghost)
	{
		host = dialoghost;
	}
}
