/*
 * Dialog OK handler that finishes ResultLogActivity with 1230 after a finished cure, or with 1100
 * otherwise, and may then post a notification.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.codec.strings.text.Decoder;

final class ResultLogOkListener implements DialogInterface.OnClickListener {
    final ResultLogActivity activity;

    ResultLogOkListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (activity.cureFinished) {
            ResultLogActivity.sendResultFrom(activity, 1230);
            activity.finish();
        }
        else {
            ResultLogActivity.sendResultFrom(activity, 1100);
            activity.finish();
        }

        // Calling finish() does not end this method, so this check still runs. A notification is
        // posted only when notifyEnabled holds and either callerMode or callerTag passes its
        // comparison. An empty packageList picks the start notification, and any other size picks
        // the result log notification.
        if(activity.callerMode.equalsIgnoreCase(Decoder.decode(""))
                && activity.notifyEnabled
                || !Decoder.decode("").equals(activity.callerTag)
                && activity.notifyEnabled) {
            if (activity.packageList.size() < 1) {
                activity.runStartNotification();
            } else {
                activity.runResultLogNotification();
            }
        }
    }
}
