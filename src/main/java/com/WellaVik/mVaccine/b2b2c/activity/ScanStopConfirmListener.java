package com.WellaVik.mVaccine.b2b2c.activity;

// scan stopped by the user: close
final class ScanStopConfirmListener extends BackgroundScanCodeListener {
    ScanStopConfirmListener(BackgroundScanActivity activity) {
        super(activity, 1230, true);
    }
}
