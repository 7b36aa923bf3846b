/*
 * Click handler that calls cureApp on the given ResultLogActivity for any view click it receives.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ResultLogCureListener
	implements android.view.View.OnClickListener
{
	final ResultLogActivity activity;

	@Override
	public void onClick(View v)
	{
		activity.cureApp();
	}

	ResultLogCureListener(ResultLogActivity activity)
	{
		this.activity = activity;
	}
}
