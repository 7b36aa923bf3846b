/*
 * Click handler that forwards any view click to the given BackgroundScanActivity's onBackPressed,
 * so the button acts like the Back key.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class BackgroundScanBackListener
	implements android.view.View.OnClickListener
{
	final BackgroundScanActivity activity;

	@Override
	public void onClick(View v)
	{
		activity.onBackPressed();
	}

	BackgroundScanBackListener(BackgroundScanActivity activity)
	{
		this.activity = activity;
	}
}
