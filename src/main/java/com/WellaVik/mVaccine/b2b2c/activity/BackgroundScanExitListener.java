/*
 * Dialog button handler that reports a result code through setResultAndBroadcasting and then
 * finishes the BackgroundScan activity. The one-argument constructor uses 1100 as that code.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BackgroundScanExitListener implements DialogInterface.OnClickListener {
    final BackgroundScan scan;
    final int resultCode;

    BackgroundScanExitListener(BackgroundScan scan) {
        this(scan, 1100);
    }

    BackgroundScanExitListener(BackgroundScan scan, int resultCode) {
        this.scan = scan;
        this.resultCode = resultCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        scan.setResultAndBroadcasting(resultCode);
        scan.finish();
    }
}
