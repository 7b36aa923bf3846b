/*
 * Dialog button handler that only closes the dialog and sets the activity's scanOnly flag. It
 * neither sets a result nor finishes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanDismissListener implements DialogInterface.OnClickListener {
    final BackgroundScanActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.scanOnly = true;
    }

    BackgroundScanDismissListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }
}
