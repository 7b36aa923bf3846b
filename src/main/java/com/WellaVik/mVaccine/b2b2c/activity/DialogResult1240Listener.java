/*
 * Sets result 1240, marks the scan stopped (scanResult 2) and finishes the screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

// engine check failed: close
final class DialogResult1240Listener extends BackgroundScanCodeListener {
    DialogResult1240Listener(BackgroundScanActivity activity) {
        super(activity, 1240, true);
    }
}
