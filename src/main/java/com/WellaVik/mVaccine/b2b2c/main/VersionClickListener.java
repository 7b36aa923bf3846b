/*
 * View click handler that forwards every click to the activity's getVersion method, using the
 * activity given at construction.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class VersionClickListener implements View.OnClickListener
{
    final private MainActivity activity;
    
    VersionClickListener (MainActivity ac)
    {
        activity = ac;
    }
    
    @Override
    public void onClick (View v)
    {
        activity.getVersion();
    }

}
