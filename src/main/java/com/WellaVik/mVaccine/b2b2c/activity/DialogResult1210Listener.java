package com.WellaVik.mVaccine.b2b2c.activity;

// rooting, user chose to stop: close
final class DialogResult1210Listener extends BackgroundScanCodeListener {
    DialogResult1210Listener(BackgroundScanActivity activity) {
        super(activity, 1210, true);
    }
}
