/*
 * Dialog button handler that dismisses the dialog, then sets result 1250 on the DialogHost's
 * activity and finishes that activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class DialogResult1250Listener implements DialogInterface.OnClickListener {
    final DialogHost host;

    DialogResult1250Listener(DialogHost host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        host.activity.setResult(1250);
        host.activity.finish();
    }
}
