/*
 * Same effect as RootingDialogListener: result 1200, scanResult 2, then finish.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

// rooting found: close
final class RootingWarningListener extends BackgroundScanCodeListener {
    RootingWarningListener(BackgroundScanActivity activity) {
        super(activity, 1200, true);
    }
}
