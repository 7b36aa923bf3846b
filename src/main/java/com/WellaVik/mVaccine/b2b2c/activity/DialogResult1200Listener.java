/*
 * Dialog button handler that dismisses the dialog, then sets result 1200 on the DialogHost's
 * activity and finishes that activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class DialogResult1200Listener implements DialogInterface.OnClickListener {
    final DialogHost host;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        host.activity.setResult(1200);
        host.activity.finish();
    }

    DialogResult1200Listener(DialogHost host) {
        this.host = host;
    }
}
