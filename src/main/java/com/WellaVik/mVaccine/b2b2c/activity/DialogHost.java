/*
 * A Handler on the main looper that ScanActivity's scan and update threads post numbered messages
 * to, so every view and dialog change runs on the UI thread. It writes the dialog it builds into
 * ScanActivity's alertDialog or progressDialog field. Codes 0 to 2 touch views, 5 and 97 can close
 * the screen with 1000, 10 and 12 open a spinner that 11 dismisses, and 92 to 98 and 200 show
 * alert dialogs, each with its own listener. Unknown codes are dropped.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.WellaVik.mVaccine.b2b2c.util.AppInfo2;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.SMSProvider;

import java.util.ArrayList;

/**
 * Runs the messages of ScanActivity's scan and update threads on the main thread: progress, toasts,
 * the update spinner, the dialogs of the device checks (9x, 200) and the result (97).
 */
final class DialogHost extends Handler {
    final ScanActivity activity;

    DialogHost(ScanActivity activity) {
        // Bound to the main looper, not the creating thread's, so it can be built on any thread
        // and still touch views.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    /**
     * Every title, message and button label in this class comes from this resource lookup.
     */
    private String text() {
        return activity.getString(activity.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString("")));
    }

    private void showDialog(String message, DialogInterface.OnClickListener positive,
            DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(text()).setMessage(message)
                .setCancelable(false).setPositiveButton(text(), positive);
        if (negative != null) {
            builder.setNegativeButton(text(), negative);
        }
        // The dialog is stored before the finishing check, so the field holds it even when it is
        // never shown.
        activity.alertDialog = builder.create();
        // Showing a dialog for an activity that is finishing can fail with a window error, so it
        // is then built but not shown.
        if (!activity.isFinishing()) {
            activity.alertDialog.show();
        }
    }

    private void showProgress(String message) {
        // Each call makes a new spinner and overwrites the field, so case 11 can dismiss only the
        // latest one.
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.setMessage(message);
        if (!activity.isFinishing()) {
            activity.progressDialog.show();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.progressMaxTerm();
                // The label text is followed by the numeric scan result code.
                activity.resultTextView.setText(SMSProvider.decodeString("") + activity.scanResultCode);
                break;
            case 1:
                activity.progressMaxTerm();
                activity.statusTextView.setText(AppInfo2.decodeString("") + activity.packageName);
                break;
            case 2:
                activity.scanButton.setEnabled(true);
                activity.scanButton.setClickable(true);
                break;
            case 5:
                Global.ToastMessage(activity.getApplicationContext(), 5);
                activity.setResult(1000);
                activity.finish();
                break;
            // These four codes share one path: the message number itself picks the toast.
            case 9:
            case 13:
            case 14:
            case 15:
                Global.ToastMessage(activity.getApplicationContext(), msg.what);
                break;
            case 10:
                showProgress(text());
                break;
            case 11:
                // The null check covers a dismiss message that arrives before any spinner was
                // made.
                if (activity.progressDialog != null && !activity.isFinishing()) {
                    activity.progressDialog.dismiss();
                }
                break;
            case 12:
                // Code 12 shows either a toast or a spinner, depending on showToastFlag.
                if (activity.showToastFlag) {
                    Global.ToastMessage(activity.getApplicationContext(), 12);
                } else {
                    showProgress(text());
                }
                break;
            case 92:
                showDialog(text(), new ScanExitListener(this), null);
                break;
            case 93:
                showDialog(activity.rootingAppName + AppInfo2.decodeString("") + text(), new DialogResult1200Listener(this), null);
                break;
            case 94:
                showDialog(text(), new ScanCancelListener(this), null);
                break;
            case 95:
                showDialog(text(), new ScanContinueListener(this), null);
                break;
            case 96:
                // Code 96 is the only dialog here with two buttons.
                showDialog(text(), new ScanFinishListener(this), new ScanSkipListener(this));
                break;
            case 97: {
                // The stored list is renewed against the package manager; a null or empty result
                // closes the screen with 1000, otherwise the result log opens.
                ArrayList found = ScanActivity.dbManager.renewalVList(activity.getPackageManager(),
                        ScanActivity.dbManager.getVList());
                if (found == null || found.size() < 1) {
                    activity.setResult(1000);
                    activity.finish();
                } else {
                    activity.startResultLog(true);
                }
                break;
            }
            case 98:
                showDialog(text(), new DialogResult1200Listener(this), null);
                break;
            case 200:
                showDialog(text(), new DialogResult1250Listener(this), null);
                break;
            default:
                break;
        }
    }
}
