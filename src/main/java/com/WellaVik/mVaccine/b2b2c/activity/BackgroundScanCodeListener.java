package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

/**
 * A button of a BackgroundScanActivity dialog: sets the result code, then lets the waiting scan go on,
 * or stops it and closes the screen.
 */
class BackgroundScanCodeListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;
    private final int resultCode;
    private final boolean exit;

    BackgroundScanCodeListener(BackgroundScanActivity activity, int resultCode, boolean exit) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.exit = exit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.setResult(resultCode);
        activity.resultSet = true;
        BackgroundScanActivity.scanResult = exit ? 2 : 1;
        if (exit) {
            activity.finish();
        }
    }
}
