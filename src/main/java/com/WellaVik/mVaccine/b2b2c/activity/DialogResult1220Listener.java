/*
 * Sets result 1220 without exiting: the code is recorded, scanResult becomes 1, and the screen
 * stays open.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

// rooting notice: scan on
final class DialogResult1220Listener extends BackgroundScanCodeListener {
    DialogResult1220Listener(BackgroundScanActivity activity) {
        super(activity, 1220, false);
    }
}
