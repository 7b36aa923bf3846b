/*
 * Builds notifications for the scan screens and cancels them by id. buildNotification returns the
 * notification without posting it. On Android O and later it first registers one of two channels,
 * chosen by the quiet flag, and builds on that channel. On older versions it sets the sound,
 * vibration and light defaults on the builder itself unless quiet is set. cancelNotification
 * removes a notification by the id it was posted under.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Builds and cancels the notifications of the scan screens.
 */
public final class NotificationHelper {
    private static final String CHANNEL_ID = "scan";
    private static final String QUIET_CHANNEL_ID = "scan_quiet";

    /**
     * @param quiet   no sound, vibration or light
     * @param ongoing the user can't swipe it away; otherwise it goes when tapped
     */
    public static Notification buildNotification(Context context, PendingIntent pendingIntent, String title,
            String text, String ticker, int iconId, boolean quiet, boolean ongoing) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Two channels are needed because a channel's importance is set when it is created.
            // Quiet notifications go to the IMPORTANCE_LOW channel, which makes no sound.
            String channelId = quiet ? QUIET_CHANNEL_ID : CHANNEL_ID;
            // The channel is created on every build, and creating one that already exists with the
            // same id keeps the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(channelId, CommonUtil.getAppLable(context),
                    quiet ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
            // Before O there are no channels, so the sound, vibration and light of a non-quiet
            // notification come from DEFAULT_ALL.
            if (!quiet) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        }
        builder.setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setSmallIcon(iconId != 0 ? iconId : context.getApplicationInfo().icon)
                .setContentIntent(pendingIntent)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setWhen(System.currentTimeMillis());
        return builder.build();
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, in which case nothing is cancelled.
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
