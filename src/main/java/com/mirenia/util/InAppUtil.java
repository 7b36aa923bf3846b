/*
 * Tracks the app's visible activities through one application-wide lifecycle callback and uses
 * that shared static state to hand a payment result back to a calling partner app. Callers first
 * record the caller's details with registerPackageName and needActivityResult. setResult then
 * attaches PartnerUtil's last payment result to lastActivity's result intent. When the
 * started-activity count falls to zero, checkApplicationExited returns the result through
 * PartnerUtil instead. checkRedundantCall rejects a launch whose timestamp matches the previous
 * launch's, and openApp starts another package with a result extra.
 */
package com.mirenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.mirenia.payat.payment.ExitActivity;
import com.mirenia.payat.payment.PartnerUtil;

import java.util.HashMap;
import java.util.Vector;

public class InAppUtil {

    /**
     * Activities currently between started and stopped: each is added on start and removed on
     * stop.
     */
    public static Vector<Activity> activities = new Vector<>();

    /**
     * Most recently started activity, used as the target for results and for exit.
     */
    public static Activity lastActivity = null;
    /**
     * Set by the first start seen after registration and never cleared in this class.
     */
    public static Activity firstActivity = null;

    public static String senderPackageName;
    /**
     * Turned on only by needActivityResult and turned off by setResult after one result is set.
     */
    public static boolean needActivityResult = false;

    /**
     * Net count of starts minus stops seen by the callback; a positive value also blocks a second
     * registration.
     */
    public static int numActivities = 0;

    /**
     * Application the callback was registered on, so the same application is not registered twice.
     */
    private static Application cycleApplication;

    public static boolean FORCE_CLOSE = false;
    public static boolean NORMAL_PROCESS = false;


    /**
     * A missing timestamp, or one of length one or less, skips both the check and the stored
     * update. A null bundle throws inside the try block and is only logged.
     */
    public static void checkRedundantCall(final Activity activity, Bundle bundle) {
        if(Build.VERSION.SDK_INT < 14) {
            return;
        }

        try {
            final PrefUtil pu = new PrefUtil(activity);
            String currentDateTime = bundle.getString("current_datetime");
            if(currentDateTime == null || currentDateTime.length() <= 1) {
                return;
            }
            String previousDateTime = pu.getPrefData("inapp_last_executed_datetime", "");

            if(previousDateTime != null && previousDateTime.equals(currentDateTime)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                builder.setMessage("중복된 앱 호출입니다.\n다시 실행해주세요.");

                builder.show();

                FORCE_CLOSE = true;
            }

            // Stored even when a duplicate was found, so the next launch is compared against this
            // one.
            pu.setPrefData("inapp_last_executed_datetime", currentDateTime);
        } catch (Exception e) {
            CustomLog.e(e.getMessage(), e);
        }
    }

    public static void registerPackageName(String pName) {
        senderPackageName = pName;

        CustomLog.x("registerPackageName : " + senderPackageName);
    }

    /**
     * Only "true" or "yes", in any case, turn the flag on; any other value, including null, leaves
     * it as it was rather than clearing it.
     */
    public static void needActivityResult(String param) {
        if(param == null) param = "";
        param = param.toLowerCase();
        CustomLog.x("needActivityResult : " + param);

        if(param != null && (param.equals("true") || param.equals("yes"))) {
            needActivityResult = true;
        }
    }

    /**
     * Does nothing until the callback has seen at least one started activity.
     */
    public static void exit() {
        if(firstActivity == null || lastActivity == null) {
            return;
        }

        ExitActivity.exitApplicationAnRemoveFromRecent(lastActivity);
    }

    public static void registerActivityCycle(Activity activity) {
        if(Build.VERSION.SDK_INT < 14) {
            return;
        }

        // Because this check runs first, NORMAL_PROCESS is left unchanged whenever activities are
        // already counted.
        if(numActivities > 0) {
            CustomLog.x("ALREADY REGISTERED ACTIVITY CYCLE CHECKER");
            return;
        }

        NORMAL_PROCESS = true;

        if(activity.getApplication() == cycleApplication) {
            CustomLog.x("ALREADY REGISTERED ACTIVITY CYCLE CHECKER");
            return;
        }

        try {

            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {
                    // Starts and stops overlap: A starts (1), B starts (2), then A stops (1), so
                    // the count stays positive while moving between screens.
                    ++numActivities;
                    CustomLog.x("STARTED , ACTIVITIES : " + numActivities + " : " + activity.toString());

                    lastActivity = activity;
                    if (firstActivity == null) {
                        firstActivity = activity;
                    }
                    activities.add(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {}

                @Override
                public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {
                    --numActivities;
                    // A count of zero means no activity is visible, and that is treated as the app
                    // exiting.
                    if (numActivities <= 0) {
                        checkApplicationExited();
                    }

                    CustomLog.x("STOPPED , ACTIVITIES : " + numActivities);
                    // The activity is removed only after checkApplicationExited, so the list still
                    // holds it during that call.
                    activities.remove(activity);
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

                @Override
                public void onActivityDestroyed(Activity activity) {}

            });
            // Recorded only after registration succeeds, so a failed attempt can be retried by a
            // later call.
            cycleApplication = activity.getApplication();

        } catch (Exception e) {
            CustomLog.e(e.getMessage(), e);
        }

    }

    /**
     * A null lastActivity throws inside the try block and is only logged, so the flag stays on for
     * a later attempt.
     */
    public static void setResult() {
        if(Build.VERSION.SDK_INT < 14) {
            return;
        }

        try {
            Intent returnIt = PartnerUtil.getSenderIntent();
            CustomLog.x("needActivityResult : " + needActivityResult + "/" + returnIt);
            if (needActivityResult && returnIt != null) {
                CustomLog.x("SETTING ACTIVITY RESULT >>> " + returnIt.getExtras());

                returnIt.putExtra("payment_result", PartnerUtil.getLastSuccess());
                lastActivity.setResult(Activity.RESULT_OK, returnIt);

                needActivityResult = false;
            }

        } catch(Exception e) {
            CustomLog.e(e.getMessage(), e);
        }
    }

    public static void checkApplicationExited() {
        if(Build.VERSION.SDK_INT < 14) {
            return;
        }

        CustomLog.x("BEFORE APP EXIT : " + senderPackageName + "/" + lastActivity + "/" + PartnerUtil.getLastSuccess());

        // Launches that did not come from a partner get nothing returned.
        if(!PartnerUtil.isPartner()) {
            return;
        }

        if(lastActivity != null) {
            HashMap<String, Object> lastSuccess = PartnerUtil.getLastSuccess();
            if(lastSuccess != null) {
                PartnerUtil.returnPaymentResult(lastActivity, lastSuccess, false);
            }
            new Handler();
        }

    }

    /**
     * Returns false on old platforms, when the package has no launcher intent, or when starting it
     * throws. Otherwise it returns true after the intent is sent.
     */
    public static boolean openApp(Context context, String packageName, HashMap<String, Object> lastSuccess) {
        if(Build.VERSION.SDK_INT < 14) {
            return false;
        }

        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);

            // Fall back to a "cancelled" result when no result is given
            if(lastSuccess == null) {
                lastSuccess = new HashMap<String, Object>();
                lastSuccess.put("code", 400);
                lastSuccess.put("message", "진행이 취소되었습니다");
                lastSuccess.put("data", "진행이 취소되었습니다");
            }

            i.putExtra("payment_result", lastSuccess);
            context.startActivity(i);
            return true;
        } catch(Exception e) {
            return false;
        }
    }

}
