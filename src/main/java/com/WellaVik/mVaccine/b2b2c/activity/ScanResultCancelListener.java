package com.WellaVik.mVaccine.b2b2c.activity;

// malware left on the device: close
final class ScanResultCancelListener extends BackgroundScanCodeListener {
    ScanResultCancelListener(BackgroundScanActivity activity) {
        super(activity, 1100, true);
    }
}
