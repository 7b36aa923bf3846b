/*
 * Each start goes to the foreground with a notification at once. It then scans the package named
 * in the intent on a new thread, so the engine's file check stays off the main thread. A hit is
 * stored in the shared result list, once per package, and announced by a broadcast limited to this
 * app's package. Each thread leaves the foreground and stops only its own start id.
 */
package com.WellaVik.mVaccine.b2b2c.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.WellaVik.mVaccine.b2b2c.receiver.TestBroadcastReceiver;
import com.WellaVik.mVaccine.b2b2c.util.AppInfo2;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStrings;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.solrelia.smartmedic.VLog;

/**
 * Real-time scan: ScanReceiver starts it when an app is installed. It has the engine check the new
 * app's package file; an app found is kept in the result list and announced (REALTIME_VIRUS_DETECTED).
 */
public final class OnInstallService extends Service {
    private static String TAG = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        startForeground(Global.REALTIME_SCAN_NOTI_ID, NotificationHelper.buildNotification(this, null,
                ConfigStrings.getString(""), AppInfo2.decodeString(""), ConfigStrings.getString(""), 0, true, true));
        // A null intent leaves packageName null, and scanPackage then returns at once.
        final String packageName = intent == null ? null : intent.getStringExtra(ConfigStrings.getString(""));
        new Thread() {
            @Override
            public void run() {
                scanPackage(packageName);
                // Passing true also removes the foreground notification.
                stopForeground(true);
                // stopSelf(startId) stops the service only if this is the latest start, so a later
                // install's scan keeps running.
                stopSelf(startId);
            }
        }.start();
        // If the process is killed, the service is not restarted for this start.
        return START_NOT_STICKY;
    }

    private void scanPackage(String packageName) {
        if (packageName == null) {
            return;
        }
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            // The engine checks the installed package file at sourceDir; a null or empty name
            // means no hit.
            String virusName = CommonUtil.engine(this).checkFile(app.sourceDir);
            VLog.log(TAG, ConfigStrings.getString("") + packageName + AppInfo2.decodeString("") + virusName);
            if (virusName == null || virusName.length() == 0) {
                return;
            }
            DBManager dbManager = DBManager.getInstance(getApplicationContext(), ConfigStrings.getString(""), null, 1);
            // This guard keeps one row per package, but the broadcast is still sent for every hit.
            if (!dbManager.checkVList(packageName)) {
                dbManager.insertVList(virusName, packageName, app.loadLabel(pm).toString(), AppInfo2.decodeString(""));
            }
            Intent detected = new Intent(TestBroadcastReceiver.REALTIME_VIRUS_DETECTED);
            // setPackage limits delivery to receivers inside this app.
            detected.setPackage(getPackageName());
            detected.putExtra(AppInfo2.decodeString(""), packageName);
            sendBroadcast(detected);
        } catch (PackageManager.NameNotFoundException e) {
            VLog.log(TAG, e.getMessage());
        }
    }
}
