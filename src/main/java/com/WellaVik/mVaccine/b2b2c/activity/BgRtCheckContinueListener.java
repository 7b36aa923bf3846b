package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckContinueListener
	implements DialogInterface.OnClickListener
{
	final BgRtCheck check;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		check.setResult(1220);
		check.SetResultAndBroadcasting(1220);
		check.finish();
	}

	BgRtCheckContinueListener(BgRtCheck check)
	{
		this.check = check;
	}
}
