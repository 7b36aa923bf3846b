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
            activity.sendBroadcastAction(Decoder.decode(""));
        }
        if (activity.canExit) {
            if (activity.cureFinished) {
                activity.sendResultCode(1230);
                activity.finish();
            } else {
                activity.sendResultCode(1100);
                activity.finish();
            }
        } else {
            activity.showIsCureDialog();
        }
    }
}
