package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanExitListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;

    BackgroundScanExitListener(BackgroundScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        scan.setResultAndBroadcasting(1100);
        scan.finish();
    }
}
