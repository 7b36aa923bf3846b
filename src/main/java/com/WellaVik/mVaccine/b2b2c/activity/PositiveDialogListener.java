/*
 * Dismisses the dialog, clears stopRequested, sets result 1230 and finishes ScanActivity, so the
 * caller receives 1230.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

// the user stops the scan: the screen closes with SCAN_STOP
final class PositiveDialogListener implements DialogInterface.OnClickListener {
    final ScanActivity activity;

    PositiveDialogListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.stopRequested = false;
        // ScanStopConfirmListener sets this same code 1230 for BackgroundScanActivity.
        activity.setResult(1230);
        activity.finish();
    }
}
