package com.WellaVik.mVaccine.b2b2c.activity;

// remote control or screen mirroring found: close
final class DialogResult1250ClickListener extends BackgroundScanCodeListener {
    DialogResult1250ClickListener(BackgroundScanActivity activity) {
        super(activity, 1250, true);
    }
}
