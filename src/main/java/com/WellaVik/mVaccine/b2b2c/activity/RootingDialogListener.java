/*
 * Sets result 1200 and scanResult 2, then finishes the screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

// black app found: close
final class RootingDialogListener extends BackgroundScanCodeListener {
    RootingDialogListener(BackgroundScanActivity activity) {
        super(activity, 1200, true);
    }
}
