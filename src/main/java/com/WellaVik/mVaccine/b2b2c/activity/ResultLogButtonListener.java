/*
 * View click handler for ResultLogActivity. It broadcasts first when Global.useBroadcast is set,
 * and then either closes the activity with a result or shows the cure dialog.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.codec.strings.text.Decoder;

final class ResultLogButtonListener implements View.OnClickListener {
    final ResultLogActivity activity;

    ResultLogButtonListener(ResultLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (Global.useBroadcast)
        {
            ResultLogActivity.sendBroadcastResultFrom(activity, Decoder.decode(""));
        }
        // With canExit set, the result is 1230 when cureFinished is true and 1100 otherwise.
        // Without canExit no result is sent and the activity stays open.
        if (activity.canExit) {
            if (activity.cureFinished) {
                ResultLogActivity.sendResultFrom(activity, 1230);
                activity.finish();
            } else {
                ResultLogActivity.sendResultFrom(activity, 1100);
                activity.finish();
            }
        } else {
            activity.showIsCureDialog();
        }
    }
}
