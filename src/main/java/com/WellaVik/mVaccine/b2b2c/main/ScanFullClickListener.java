/*
 * View click handler that forwards every click to the activity's scan_full method, using the
 * activity given at construction.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class ScanFullClickListener implements View.OnClickListener
{
    final private MainActivity activity;
    
    ScanFullClickListener (MainActivity ac)
    {
        activity = ac;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.scan_full();
    }

}
