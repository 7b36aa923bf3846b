/*
 * Reports, on a background thread, whether this app is in the foreground with a task whose base
 * activity belongs to it. doInBackground turns the first Context into the application context,
 * then isAppOnForeground looks for a running process that has foreground importance and is named
 * after the package. For that process, getActivityForApp searches the running tasks for one whose
 * base activity comes from the same package. The result is true only when such a task exists.
 * startConnectExecute starts the task on the parallel pool where the platform allows it.
 */
package com.mirenia.payat;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.mirenia.util.CustomLog;

import java.util.List;

public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

   
    @Override
    protected Boolean doInBackground(Context... params) {
        // Only the first argument is read, so calling execute with no Context throws
        // ArrayIndexOutOfBoundsException here.
        final Context context = params[0].getApplicationContext();
        return isAppOnForeground(context);
    }
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // The system may return null instead of a list; that counts as not in the foreground.
        if (appProcesses == null) {    
            return false;
        }
        final String packageName = context.getPackageName();
        CustomLog.d("DEBUG", "PACKAGE NAME : "+packageName);
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // A process whose name carries a suffix after the package name does not match, because
            // the names must be exactly equal.
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                ComponentName componentInfo = getActivityForApp(appProcess,context);
                    // The first matching process decides the result: if no task is found for it,
                    // false is returned without checking later processes.
                    if (componentInfo == null)
                    {
                        return false;
                    }
                    else
                    {
                        CustomLog.d("DEBUG","COMPNAME:" + componentInfo.toString());
                        return true;
                    }
            }
        }
        return false;
    }
 
 
    /**
     * Runs the task on the thread pool executor where supported.
     */
    @SuppressLint("NewApi")
    public AsyncTask<Context, Void, Boolean> startConnectExecute(Context...context) {
        // From Honeycomb on, the task runs on the thread pool, so several checks can run at once;
        // older versions fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
        } else {
            return execute(context);
        }
    }
 
    private ComponentName getActivityForApp(RunningAppProcessInfo appProcess, Context context) {
        if (appProcess == null)
            return null;
 
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTasks = activityManager.getRunningTasks(9999);
        // The first task whose base activity's package equals the process name supplies its top
        // activity; if none matches, the result is null.
        for (RunningTaskInfo task : runningTasks) {
            if (task.baseActivity.getPackageName().equals(appProcess.processName))
                return task.topActivity;
        }
        return null;
    }
}
