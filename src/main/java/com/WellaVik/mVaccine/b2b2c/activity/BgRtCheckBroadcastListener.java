/*
 * Dialog button handler that closes the notification bar and the dialog, sets result 1200, moves
 * the task to the back, reports 1200 through setResultAndBroadcasting and finishes the
 * BackgroundScan activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckBroadcastListener implements DialogInterface.OnClickListener {
    final BackgroundScan check;

    BgRtCheckBroadcastListener(BackgroundScan check) {
        this.check = check;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        check.closeNotifiationBar();
        dialog.dismiss();

        check.setResult(1200);
        check.finish();
        check.moveTaskToBack(true);
        check.setResultAndBroadcasting(1200);
        check.finish();
    }
}
