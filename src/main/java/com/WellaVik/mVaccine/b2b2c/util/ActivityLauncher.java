package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen from a scan screen, without a transition animation (as the scan screens open).
 */
public final class ActivityLauncher {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
