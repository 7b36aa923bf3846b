package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

// the user does not stop the scan after all: it goes on
final class NegativeButtonListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    NegativeButtonListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.scanner.continueScan();
        activity.cancelled = false;
        activity.stopRequested = false;
    }
}
