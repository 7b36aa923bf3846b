/*
 * View click handler that starts another scan on ScanActivity only while scannerRunning is set and
 * cancelled is not.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanActivityClickListener implements View.OnClickListener {
    final ScanActivity activity;

    @Override
    public void onClick(View v) {
        if (activity.scannerRunning && !activity.cancelled) {
            activity.runScan();
        }
    }

    ScanActivityClickListener(ScanActivity activity) {
        this.activity = activity;
    }
}
