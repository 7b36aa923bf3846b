/*
 * Dialog button handler that closes the notification bar and the dialog, sets result 1210, moves
 * the task to the back, reports 1210 through setResultAndBroadcasting and finishes the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgRtCheckExitListener2 implements DialogInterface.OnClickListener {
    final BackgroundScan check;

    BgRtCheckExitListener2(BackgroundScan check) {
        this.check = check;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        check.closeNotifiationBar();
        dialog.dismiss();

        check.setResult(1210);
        check.finish();
        check.moveTaskToBack(true);
        check.setResultAndBroadcasting(1210);
        check.finish();
    }
}
