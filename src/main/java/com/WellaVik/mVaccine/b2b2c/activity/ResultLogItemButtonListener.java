package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.AppInfo2;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStrings;

import java.util.Map;

/**
 * The check button of a row of the result list: marks the app to be removed by "cure", or unmarks it
 * (a marked row holds "" as its state, as ResultLogAdapter and ResultLogActivity.cureApp read it).
 */
final class ResultLogItemButtonListener implements View.OnClickListener {
    final ResultLogAdapter adapter;

    ResultLogItemButtonListener(ResultLogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Map item = adapter.getItem((Integer) v.getTag());
        boolean marked = !v.isSelected();
        v.setSelected(marked);
        item.put(ConfigStrings.decodeString(""), marked ? "" : AppInfo2.decodeString(""));
    }
}
