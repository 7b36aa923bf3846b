package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.Intent;

/**
 * Hands the scan result code to the app that started the scan in the background: a broadcast within
 * the app's own package (the scan screen's result fallback action).
 */
public final class ResultNotifier {
    public static void notifyResult(Context context, int resultCode) {
        Intent intent = new Intent(context.getPackageName() + AppInfo.decodeString(""));
        intent.setPackage(context.getPackageName());
        intent.putExtra(ConfigKeys.decodeKey(""), resultCode);
        context.sendBroadcast(intent);
    }
}
