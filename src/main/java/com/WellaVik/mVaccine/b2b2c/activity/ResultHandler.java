/*
 * Runs on the main looper whatever thread posts to it, so cancels and the notification call happen
 * on the UI thread; any other code is dropped.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;

/**
 * Delayed jobs of ResultLogActivity: 20 takes the scan notifications off the bar, 21 posts the
 * notification of the apps found.
 */
final class ResultHandler extends Handler {
    /**
     * Same numbers as in BackgroundScan; only notifications posted under exactly these IDs are
     * cancelled.
     */
    private static final int SCAN_NOTIFICATION_ID = 12345;
    private static final int RESULT_NOTIFICATION_ID = 123456;
    final ResultLogActivity activity;

    ResultHandler(ResultLogActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20:
                NotificationHelper.cancelNotification(activity, SCAN_NOTIFICATION_ID);
                NotificationHelper.cancelNotification(activity, RESULT_NOTIFICATION_ID);
                break;
            case 21:
                // Code 21 calls back into the activity, which builds and posts the notification
                // itself.
                activity.runResultLogNotification();
                break;
            default:
                break;
        }
    }
}
