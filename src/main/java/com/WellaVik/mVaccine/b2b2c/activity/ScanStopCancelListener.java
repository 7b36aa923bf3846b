package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

// the user did not stop the scan after all: it goes on
final class ScanStopCancelListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    ScanStopCancelListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.scanner != null) {
            activity.scanner.continueScan();
        }
    }
}
