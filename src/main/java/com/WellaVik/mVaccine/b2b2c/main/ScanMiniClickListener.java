/*
 * View click handler that forwards every click to the activity's scan_mini method, using the
 * activity given at construction.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class ScanMiniClickListener implements View.OnClickListener
{
    final private MainActivity activity;
    
    ScanMiniClickListener (MainActivity ac)
    {
        activity = ac;
    }
    
	@Override
	public void onClick(View v) 
	{
        activity.scan_mini();
	}

}
