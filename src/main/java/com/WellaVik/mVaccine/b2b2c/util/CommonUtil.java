package com.WellaVik.mVaccine.b2b2c.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helpers of the scan screens: the engine's rooting / black-app check, app and device facts, the
 * banner cache, and the reports sent to the server.
 */
public final class CommonUtil {
    private static String TAG = "";

    // held while an update or a root check runs
    public static ReentrantLock checkRootLock = new ReentrantLock();
    public static boolean isRun = false;
    public static boolean isRunFgOrBg = false;
    public static boolean isRunFromScanActivity = false;
    public static boolean isRunFromBackgroundScanActivity = false;

    public static SmartMedicJni engine(Context context) {
        if (SmartMedicJni.smartMedicJni == null) {
            SmartMedicJni.smartMedicJni = new SmartMedicJni(context.getApplicationContext(), null);
        }
        return SmartMedicJni.smartMedicJni;
    }

    /**
     * Asks the engine whether the device is rooted or holds a black app.
     *
     * @param names gets the package of a black app found at [0]
     * @return the engine's code: "0" clean, "1"..."4" rooted / black app found, "" when the engine can't tell
     */
    public static String checkRooting(Context context, boolean preFlag, String[] names) {
        checkRootLock.lock();
        try {
            return engine(context).checkRootAndReturnPackage(context, preFlag, names);
        } finally {
            checkRootLock.unlock();
        }
    }

    // the engine's rooting check without the black app's name
    public static String c(Context context, boolean preFlag) {
        checkRootLock.lock();
        try {
            return engine(context).checkRootWithContext(context, preFlag);
        } finally {
            checkRootLock.unlock();
        }
    }

    public static String c(Context context, boolean preFlag, String[] names) {
        return checkRooting(context, preFlag, names);
    }

    // label of the installed app the engine named, null if it is not installed
    public static String findRootingAppName(Activity activity, String packageName) {
        PackageManager pm = activity.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static CharSequence getAppLable(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // whether the app a banner links to (its package, or a store link naming it by "id") is installed
    public static boolean isBannerUrlPkgInstalled(Context context, String bannerUrl) {
        if (bannerUrl == null || bannerUrl.length() == 0) {
            return false;
        }
        String packageName = bannerUrl.contains(":") ? Uri.parse(bannerUrl).getQueryParameter("id") : bannerUrl;
        try {
            return packageName != null && context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // whether every banner image is already in the cache (where MainBannerAsyncTask reads them)
    public static boolean isAllExsitInCache(Context context, String[] fileNames) {
        for (String fileName : fileNames) {
            if (!new File(context.getCacheDir().getAbsolutePath() + "" + fileName).exists()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSystemApp(PackageManager pm, String packageName) {
        try {
            return (pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // writes the detections (one map a line) into a file of the app named after the caller
    public static void localMapWritetoFile(Context context, ArrayList list, String fileName, boolean append) {
        try {
            PrintWriter writer = new PrintWriter(new FileOutputStream(
                    new File(context.getFilesDir(), fileName + ConfigKeys.decodeKey("")), append));
            for (Object item : list) {
                writer.println(item);
            }
            writer.close();
        } catch (IOException e) {
            VLog.log(TAG, e.getMessage());
        }
    }

    public static String convertVirusName(String virusName) {
        return virusName.trim();
    }

    // sends the device's model, OS level and app with the given text to the report server
    public static void sendDeviceInfo(Context context, String text) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ConfigKeys.decodeKey("")).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(7000);
            connection.setDoOutput(true);
            String body = Build.MODEL + '\n' + Build.VERSION.SDK_INT + '\n' + context.getPackageName() + '\n' + text;
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            VLog.log(TAG, AppInfo.decodeString("") + connection.getResponseCode());
        } catch (IOException e) {
            VLog.log(TAG, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
