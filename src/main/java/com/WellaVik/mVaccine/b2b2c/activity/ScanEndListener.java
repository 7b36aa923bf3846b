package com.WellaVik.mVaccine.b2b2c.activity;

// rooted device not allowed: close
final class ScanEndListener extends BackgroundScanCodeListener {
    ScanEndListener(BackgroundScanActivity activity) {
        super(activity, 1200, true);
    }
}
