/*
 * Only dismisses the dialog; no result is set, and ResultLogActivity and its list stay as they
 * were.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

// the user stays on the result list
final class NegativeDialogListener implements DialogInterface.OnClickListener {
    final ResultLogActivity activity;

    NegativeDialogListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
