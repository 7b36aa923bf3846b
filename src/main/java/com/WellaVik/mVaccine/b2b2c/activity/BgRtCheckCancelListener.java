/*
 * Dialog button handler that dismisses the dialog, sets result 1210 and finishes the
 * BackgroundScan activity without broadcasting.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckCancelListener implements DialogInterface.OnClickListener {
    final BackgroundScan check;

    BgRtCheckCancelListener(BackgroundScan check) {
        this.check = check;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        check.setResult(1210);
        check.finish();
    }
}
