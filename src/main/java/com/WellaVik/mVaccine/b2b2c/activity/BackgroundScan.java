/*
 * Shows one dialog built from the launching intent's extras and ends through its buttons. When the
 * check flag is false it offers to open the result list or to leave; otherwise it shows the passed
 * message with a button that checkListener picks from the result code. retryScan hands the stored
 * package name and the three display flags to ResultLogActivity. When that screen returns, its
 * code becomes this screen's result, is broadcast as well when Global.useBroadcast is set, and the
 * screen finishes.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.WellaVik.mVaccine.b2b2c.util.AppInfo;
import com.WellaVik.mVaccine.b2b2c.util.ConfigKeys;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.WellaVik.mVaccine.b2b2c.util.ResultNotifier;

/**
 * Shows the outcome of a background scan once BackgroundScanActivity has closed: the apps found
 * (open the result list, or leave), or the message of a rooting / device check with its result code.
 */
public final class BackgroundScan extends Activity {
    /**
     * These two notification numbers must match the ones ResultHandler cancels; a notification
     * posted under any other number stays on the bar.
     */
    private static final int SCAN_NOTIFICATION_ID = 12345;
    private static final int RESULT_NOTIFICATION_ID = 123456;

    /**
     * Read once in onCreate and passed on unchanged to ResultLogActivity by retryScan.
     */
    private String packageName;
    private boolean silentMode;
    private boolean dismissAfterDelay;
    private boolean showNotification;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works before any content is added, so it runs straight after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // A missing extra reads as false, so an intent without it gets the found-apps dialog.
        boolean checkResult = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        packageName = intent.getStringExtra(AppInfo.decodeString(""));
        silentMode = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        dismissAfterDelay = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        // Unlike the other flags, this one defaults to true when the extra is absent.
        showNotification = intent.getBooleanExtra(ConfigKeys.decodeKey(""), true);
        // A missing code reads as 0, which checkListener sends to its default branch.
        int resultCode = intent.getIntExtra(AppInfo.decodeString(""), 0);
        String message = intent.getStringExtra(ConfigKeys.decodeKey(""));

        // Not cancelable, so the back key can't close the dialog and the screen ends only through
        // a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))));
        if (!checkResult) {
            builder.setMessage(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))))
                    .setPositiveButton(ConfigKeys.decodeKey(""), new BackgroundScanDialogListener(this))
                    .setNegativeButton(AppInfo.decodeString(""), new BackgroundScanExitListener(this));
        } else {
            builder.setMessage(message).setPositiveButton(
                    getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))),
                    checkListener(resultCode));
            // Only the stop code 1210 gets a second button; every other code shows a single
            // button.
            if (resultCode == 1210) {
                builder.setNegativeButton(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))),
                        new BgRtCheckCancelListener(this));
            }
        }
        dialog = builder.create();
        dialog.show();
    }

    // the button that ends a check: leave (1200), stop (1210), go on (1220), or close with the code
    private DialogInterface.OnClickListener checkListener(int resultCode) {
        switch (resultCode) {
            case 1200:
                // For 1200 the listener depends on Global.useBroadcast, read when the dialog is
                // built.
                return Global.useBroadcast ? new BgRtCheckBroadcastListener(this) : new BgRtCheckExitListener(this);
            case 1210:
                return new BgRtCheckExitListener2(this);
            case 1220:
                return new BgRtCheckContinueListener(this);
            default:
                // Any other code, for example the default 0, closes the screen with that same
                // code.
                return new BackgroundScanExitListener(this, resultCode);
        }
    }

    // opens the list of the apps found, where they can be removed
    void retryScan() {
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(AppInfo.decodeString(""), packageName);
        // Unlike the other extras, this one is always false and is not taken from onCreate.
        intent.putExtra(ConfigKeys.decodeKey(""), false);
        intent.putExtra(AppInfo.decodeString(""), silentMode);
        intent.putExtra(ConfigKeys.decodeKey(""), dismissAfterDelay);
        intent.putExtra(AppInfo.decodeString(""), showNotification);
        // The request code is BackgroundScanActivity's constant, and onActivityResult matches on
        // it.
        startActivityForResult(intent, BackgroundScanActivity.REQUEST_CODE_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored, and the screen stays open.
        if (requestCode == BackgroundScanActivity.REQUEST_CODE_RESULT) {
            setResultAndBroadcasting(resultCode);
            finish();
        }
    }

    void setResultAndBroadcasting(int resultCode) {
        // The result is always set; the broadcast is sent only when Global.useBroadcast is on.
        setResult(resultCode);
        if (Global.useBroadcast) {
            ResultNotifier.notifyResult(getApplicationContext(), resultCode);
        }
    }

    // takes the scan's notifications off the notification bar
    void closeNotifiationBar() {
        NotificationHelper.cancelNotification(getApplicationContext(), SCAN_NOTIFICATION_ID);
        NotificationHelper.cancelNotification(getApplicationContext(), RESULT_NOTIFICATION_ID);
    }

    @Override
    protected void onDestroy() {
        // Guards against onCreate ending before the dialog was created, so dismiss is never called
        // on null.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * getIdentifier returns 0 when nothing matches, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
