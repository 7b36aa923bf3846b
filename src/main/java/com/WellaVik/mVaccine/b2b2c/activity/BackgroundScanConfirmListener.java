/*
 * Dialog button handler that closes the dialog, gives the activity result code 1210, marks the
 * result as already set, and stores a scan result of 1 in the activity's shared static field.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanConfirmListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(1210);
        activity.resultSet = true;
        BackgroundScanActivity.scanResult = 1;
    }

    BackgroundScanConfirmListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }
}
