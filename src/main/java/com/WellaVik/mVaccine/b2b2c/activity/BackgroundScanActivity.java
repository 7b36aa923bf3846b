/*
 * Runs a device security scan from an activity that is usually invisible, driven almost entirely
 * by options read from the launching intent. onCreate loads the native engine, records the options
 * (several in Global statics that later instances reuse), and then either shows stored results or
 * starts BackgroundScanThread2. Worker code calls runScanPass, startScanner and finishScan and
 * posts integer codes to the handler; handleMessage turns those codes into toasts, progress
 * dialogs, notifications or threat dialogs on the UI thread. A threat dialog that cannot be shown
 * because the activity is finishing is handed to BackgroundScan with a result code. The static
 * scanResult field links the scan callbacks to the polling loop in runScanPass.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.util.ActivityLauncher;
import com.WellaVik.mVaccine.b2b2c.util.AppInfo;
import com.WellaVik.mVaccine.b2b2c.util.BannerCallback;
import com.WellaVik.mVaccine.b2b2c.util.BannerDownloadAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.ConfigKeys;
import com.WellaVik.mVaccine.b2b2c.util.ConfigStrings;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.MainBannerAsyncTask;
import com.WellaVik.mVaccine.b2b2c.util.MalwareReportThread;
import com.WellaVik.mVaccine.b2b2c.util.NotificationHelper;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class BackgroundScanActivity extends Activity implements BannerCallback {

    /**
     * Notification slot for the result notification. buildResultNotification posts here and
     * cancels SCAN_NOTIFICATION_ID, and showScanNotification does the reverse, so at most one of
     * the two is shown at a time.
     */
    private static final int RESULT_NOTIFICATION_ID = 123456;
    private static final int SCAN_NOTIFICATION_ID = 12345;
    /**
     * Request code checked in onActivityResult. openResultLog passes the literal 777, which is
     * equal to it, so the result log's answer is forwarded and this activity then finishes.
     */
    public static final int REQUEST_CODE_RESULT = 777;
    static String TAG = "";
    /**
     * Static, so it outlives this instance and is shared by all instances. showToastView creates a
     * toast only while this is null, and dismissToast cancels it and clears it before any dialog
     * or finish.
     */
    public static Toast pendingToast;
    /**
     * Stop code for finishScan. With this code, the finishUpdate step is skipped even when
     * stopOnExit is set.
     */
    public static final int CODE_STOP_SCAN = 103;
    public static final int MODE_CLOSE = 2;
    /**
     * Scan outcome shared with the scan callbacks. runScanPass resets it to 0 and spins while it
     * stays 0. Any nonzero value ends the wait, but only 1 makes runScanPass return true.
     */
    public static int scanResult;
    public static final int STATE_IDLE = 0;
    /**
     * Code for a silent finishScan call. It suppresses the spinner, the updater reset, the cancel
     * step and the status toasts.
     */
    public static final int CODE_SILENT = 101;
    /**
     * Created once per process in onCreate and then reused. Each onCreate clears its list, and
     * onDestroy closes it without clearing the static reference.
     */
    static DBManager dbManager;
    /**
     * Base unit for the start toast duration in onCreate: 2 × 1000 = 2000 when bBackgroundScan is
     * 1, otherwise maxRetries × 1000 = 10000.
     */
    public static long retryDelayMs = 1000L;
    public static final int STATE_ACTIVE = 1;
    public static final int CODE_RETRY = 102;
    public static long maxRetries = 10L;
    static ReentrantLock scanLock = new ReentrantLock();

    /**
     * When set, startScanner starts a normal or full scan.
     */
    boolean scanOnly;
    private TextView resultText;
    private String pendingAction;
    private BannerCallback callbackListener;
    private TextView versionText;
    private AlertDialog scanStartDialog;
    private String taskId;
    private String scanPath;
    private ImageButton scanButton;
    private TextView countText;
    private TextView detailText;
    /**
     * Numerator of the progress bar ratio in progressMaxTerm, and shown as a count in handler
     * cases 0 and 1.
     */
    int scanCount;
    SmartMedicUpdater updater;
    private boolean rootCheck;
    NotificationManager notificationManager;
    private boolean skipRoot;
    private boolean fromScanActivity;
    private boolean inBackground;
    AlertDialog rootDialog;
    private int delayExit;
    private int checkSuFile;
    private boolean forceScan;
    Map bannerMap;
    private boolean scanEnabled;
    private boolean fullScan;
    /**
     * When set, and when none of the three mode flags is given, onCreate turns on
     * rootingChoiceMode so that runScanPass always performs the native check.
     */
    private boolean notifyOnFinish;
    private TextView targetText;
    /**
     * Denominator of the progress ratio in progressMaxTerm.
     */
    int maxCount;
    boolean notifyResult;
    String packageName;
    private boolean showRootResult;
    private boolean showDialogMessage;
    private ProgressDialog progressDialog;
    ArrayList resultList;
    int countValue;
    boolean dialogMode;
    boolean resultOk;
    boolean keepRunning;
    private AlertDialog scanResultDialog;
    private ImageView logoImage;
    String targetName;
    private TextView versionLabel;
    SmartMedicScannerImpl scanner;
    private boolean uninstallMode = false;
    private boolean rootingChoiceMode = false;
    private boolean rootingNoticeMode = false;
    private boolean aboutMode = false;
    private boolean updateFlag = false;
    private boolean silentMode = false;
    private boolean dismissAfterDelay = false;
    String source = "";
    int startMode = 1;
    private int scanInterval = 1;
    private String referrer = "";
    private boolean showNotification = true;
    private boolean showToast = true;
    private boolean showWarning = true;
    /**
     * Read by finishScan. When true, the spinner is shown and later dismissed; when false, the
     * status-code toasts may fire.
     */
    boolean scanRunning = false;
    boolean stopOnExit = false;
    boolean pauseOnExit = false;
    boolean scannerActive = false;
    public String stopMessage = "";
    public String cancelMessage = "";
    public String errorMessage = "";
    public String dialogTitle = "";
    private boolean engineDual = false;
    private boolean aboutFlag = false;
    /**
     * Becomes true only once the about screen is built. Until then, onBackPressed ignores the back
     * key.
     */
    private boolean resultReady = false;
    private boolean showFailToast = true;
    /**
     * Marks that a result code has already been set, so startScanner does not overwrite it with
     * 1000.
     */
    public boolean resultSet = false;
    public boolean finishOnResult = false;
    private boolean fromBackground = false;
    private String packageArg = "";
    boolean rootingFlag = false;
    String extraText = "";
    private boolean debugFlag = true;
    String rootingName = "";
    /**
     * Queue through which worker code posts the codes that handleMessage switches on. This keeps
     * dialog, toast and view work on the thread that owns the handler.
     */
    final ScanHandler handler = new ScanHandler(this);


    /**
     * Runs one UI action per message code. Most threat codes (92 to 98 and 200) follow the same
     * pattern: show a non-cancelable dialog while the activity is alive; if it is already
     * finishing, pass the message to launchBackgroundScan with a code that identifies the case.
     * Codes without a case are ignored.
     */
    private void handleMessage(Message msg) {
        String text = "";
        switch (msg.what) {
            case 0:
                // Resizes the progress bar before updating the texts. This needs logoImage to be
                // assigned and maxCount to have been set.
                progressMaxTerm();
                if (targetName != null) {
                    // Names up to 28 characters are shown whole. Longer names keep the first 10
                    // and the last 15 characters with a ConfigKeys separator between them; a
                    // 40-character name shows characters 0–9, the separator, then characters
                    // 25–39.
                    if (targetName.length() <= 28) {
                        text = targetName;
                    } else {
                        text = targetName.substring(0, 10) + ConfigKeys.decodeKey("") +
                                targetName.substring(targetName.length() - 15);
                    }
                }
                targetText.setText(
                        new StringBuilder().insert(0, AppInfo.decodeString("")).append(text).toString());
                resultText.setText(
                        new StringBuilder().insert(0, ConfigKeys.decodeKey("")).append(scanCount).toString());
                countText.setText(
                        new StringBuilder().insert(0, AppInfo.decodeString("")).append(countValue).toString());
                break;
            case 1:
                // Same as case 0 but without updating countText.
                progressMaxTerm();
                if (targetName != null) {
                    if (targetName.length() <= 28) {
                        text = targetName;
                    } else {
                        text = targetName.substring(0, 10) + ConfigKeys.decodeKey("") +
                                targetName.substring(targetName.length() - 15);
                    }
                }
                targetText.setText(
                        new StringBuilder().insert(0, AppInfo.decodeString("")).append(text).toString());
                resultText.setText(
                        new StringBuilder().insert(0, ConfigKeys.decodeKey("")).append(scanCount).toString());
                break;
            case 3:
                scanButton.setEnabled(true);
                break;
            case 4: {
                // Its button listener is the only thing that ends this dialog, because
                // setCancelable(false) blocks back-key dismissal.
                AlertDialog dlg = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(AppInfo.decodeString("")).setMessage(ConfigKeys.decodeKey("")).setCancelable(false).
                        setPositiveButton(AppInfo.decodeString(""), new BackgroundScanDismissListener(this)).create();
                if (!BackgroundScanActivity.this.isFinishing() && dlg != null) {
                    dlg.show();
                }
                break;
            }
            case 5:
                // Start-of-scan path posted by startScanner when neither scanOnly nor dialogMode
                // is set. It reports result 1000 and closes the activity at once.
                Global.ToastMessage(getApplicationContext(), 5);
                setResult(1000);
                dismissToast();
                finish();
                break;
            case 6:
                showScanStartDialog();
                break;
            case 20:
                // Removes both the in-progress and the result notification. It is posted with a
                // delay from runScanPass and showScanNotification.
                notificationManager = (NotificationManager) getSystemService(ConfigKeys.decodeKey(""));
                if (notificationManager != null) {
                    notificationManager.cancel(SCAN_NOTIFICATION_ID);
                    notificationManager.cancel(RESULT_NOTIFICATION_ID);
                }
                break;
            case 200: {
                // Code 200 comes from startScanner when a remote-control or mirroring check
                // succeeds. If the activity is finishing, BackgroundScan receives code 1250 with
                // the same message.
                final String message = getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString("")));
                final String title = getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString("")));
                AlertDialog dlg = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(title).setMessage(message).setCancelable(false).
                        setPositiveButton(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))), new DialogResult1250ClickListener(this)).create();
                // The pending start toast is cancelled before the dialog so that the two do not
                // overlap.
                if (!BackgroundScanActivity.this.isFinishing() && dlg != null) {
                    dismissToast();
                    dlg.show();
                } else {
                    if (BackgroundScanActivity.this.isFinishing()) {
                        launchBackgroundScan(1250, message);
                    }
                }
                break;
            }
            case 9:
                Global.ToastMessage(getApplicationContext(), 9);
                break;
            case 10:
                // A new spinner replaces any earlier reference. Only the latest one can be
                // dismissed by case 11 or onDestroy.
                progressDialog = new ProgressDialog(BackgroundScanActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(ConfigKeys.decodeKey(""));
                if (!BackgroundScanActivity.this.isFinishing() && progressDialog != null) {
                    progressDialog.show();
                }
                break;
            case 11:
                // Dismisses both the spinner from case 10 or 12 and the scan-start dialog from
                // case 6, whichever exist.
                if (progressDialog != null && !BackgroundScanActivity.this.isFinishing()) {
                    progressDialog.dismiss();
                }
                if (this.scanStartDialog != null && !BackgroundScanActivity.this.isFinishing()) {
                    this.scanStartDialog.dismiss();
                }
                break;
            case 12:
                // showFailToast picks between a toast and a spinner. The spinner made here is also
                // dismissed by case 11.
                if (showFailToast) {
                    Global.ToastMessage(getApplicationContext(), 12);
                } else {
                    progressDialog = new ProgressDialog(BackgroundScanActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(AppInfo.decodeString(""));
                    if (!BackgroundScanActivity.this.isFinishing() && progressDialog != null) {
                        progressDialog.show();
                    }
                }
                break;
            case 13:
                Global.ToastMessage(getApplicationContext(), 13);
                break;
            case 14:
                Global.ToastMessage(getApplicationContext(), 14);
                break;
            case 15:
                Global.ToastMessage(getApplicationContext(), 15);
                break;
            case 92: {
                // Code 92 is posted by runScanPass when the integrity check fails. The
                // finishing-activity fallback passes 1240.
                text = getString(
                        getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
                AlertDialog dlg = new AlertDialog.Builder(
                        BackgroundScanActivity.this
                ).setTitle(dialogTitle).setMessage(
                        text
                ).setCancelable(
                        false
                ).setPositiveButton(
                        getString(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey(""))),
                        new DialogResult1240Listener(
                                this
                        )
                ).create();
                if (!BackgroundScanActivity.this.isFinishing() && dlg != null) {
                    dismissToast();
                    dlg.show();
                } else {
                    if (BackgroundScanActivity.this.isFinishing()) {
                        launchBackgroundScan(1240, text);
                    }
                }
                break;
            }
            case 93: {
                String message;
                // Code 93 comes from native result 4. When showDialogMessage is set, the rooting
                // app name found by runScanPass is placed in front of the resource text.
                if (showDialogMessage) {
                    message = rootingName + AppInfo.decodeString("") + getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString("")));
                } else {
                    message = getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString("")));
                }
                AlertDialog dlg = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(dialogTitle).setMessage(message).setCancelable(false).
                        setPositiveButton(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))), new RootingDialogListener(this)).create();
                if (!BackgroundScanActivity.this.isFinishing() && dlg != null) {
                    dismissToast();
                    dlg.show();
                } else {
                    if (BackgroundScanActivity.this.isFinishing()) {
                        launchBackgroundScan(1200, message);
                    }
                }
                break;
            }
            case 94: {
                // Code 94 comes from native result 3. Like 93 and 98, its fallback uses 1200,
                // which also clears the top of the task in launchBackgroundScan.
                final String message = getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString("")));
                AlertDialog dlg = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(dialogTitle).setMessage(message).setCancelable(false).
                        setPositiveButton(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))), new RootingWarningListener(this)).create();
                if (!BackgroundScanActivity.this.isFinishing() && dlg != null) {
                    dismissToast();
                    dlg.show();
                } else {
                    if (BackgroundScanActivity.this.isFinishing()) {
                        launchBackgroundScan(1200, message);
                    }
                }
                break;
            }
            case 95: {
                // Code 95 is the notice-only rooting path and uses errorMessage, which may come
                // from the intent.
                AlertDialog dlg = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(dialogTitle).setMessage(errorMessage).setCancelable(false).
                        setPositiveButton(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))), new DialogResult1220Listener(this)).create();
                if (!BackgroundScanActivity.this.isFinishing() && dlg != null) {
                    dismissToast();
                    dlg.show();
                } else {
                    if (BackgroundScanActivity.this.isFinishing()) {
                        launchBackgroundScan(1220, errorMessage);
                    }
                }
                break;
            }
            case 96: {
                // Code 96 is the choice path. It is the only threat dialog with both a positive
                // and a negative button, and its fallback passes 1210 with cancelMessage.
                AlertDialog dlg = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(dialogTitle).setMessage(cancelMessage).setCancelable(false).
                        setPositiveButton(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))), new DialogResult1210Listener(this)).
                        setNegativeButton(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))), new BackgroundScanConfirmListener(this)).create();
                if (!BackgroundScanActivity.this.isFinishing() && dlg != null) {
                    dismissToast();
                    dlg.show();
                } else {
                    if (BackgroundScanActivity.this.isFinishing()) {
                        launchBackgroundScan(1210, cancelMessage);
                    }
                }
                break;
            }
            case 97: {
                // An external report runs only when started from background and a package argument
                // was supplied. It sends the refreshed list on its own thread.
                if (fromBackground) {
                    if (packageArg != null && !packageArg.equalsIgnoreCase("")) {
                        ArrayList renewalList = dbManager.renewalVList(getPackageManager(), dbManager.getVList());
                        MalwareReportThread reportThread = new MalwareReportThread(getApplicationContext(), packageArg, renewalList);
                        reportThread.start();
                    }
                }
                dismissToast();
                // The list is rebuilt through the package manager after the report starts. An
                // empty result ends the activity with 1000 and a broadcast; otherwise the result
                // dialog or the BackgroundScan hand-off follows.
                resultList = dbManager.renewalVList(BackgroundScanActivity.this.getApplicationContext().getPackageManager(), dbManager.getVList());
                if (resultList == null || resultList.size() < 1) {
                    setResult(1000);
                    postResultBroadcast(1000);
                    finish();
                } else {
                    showScanResultDialog();
                }
                break;
            }
            case 98: {
                // Code 98 is posted only in uninstallMode after a positive native result. The
                // dialog text is stopMessage.
                AlertDialog dlg = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(dialogTitle).setMessage(stopMessage).setCancelable(false).
                        setPositiveButton(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))), new ScanEndListener(this)).create();
                if (!BackgroundScanActivity.this.isFinishing() && dlg != null) {
                    dismissToast();
                    dlg.show();
                } else {
                    if (BackgroundScanActivity.this.isFinishing()) {
                        launchBackgroundScan(1200, stopMessage);
                    }
                }
                break;
            }
            case 99:
                // Code 99 closes the activity with result 1100 without a dialog or broadcast.
                setResult(1100);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the result code, and in background broadcast mode also broadcasts it. Receivers found
     * for the action are filtered to this app's own package and each one gets an explicit copy of
     * the intent, so apps outside this one never receive that copy.
     */
    private void postResultBroadcast(int resultCode) {
        setResult(resultCode);
        resultSet = true;
        // Both conditions must hold; otherwise only setResult and the resultSet flag take effect.
        if (Global.bBackgroundScan == 1 && Global.useBroadcast) {
            Intent intent = new Intent();
            String action = AppInfo.decodeString("");
            intent.setAction(action);
            intent.putExtra(ConfigKeys.decodeKey(""), resultCode);
            boolean sent = false;
            for (ResolveInfo info : getPackageManager().queryBroadcastReceivers(intent, 0)) {
                if (getPackageName().equalsIgnoreCase(info.activityInfo.applicationInfo.packageName)) {
                    VLog.log(TAG, AppInfo.decodeString("") + getPackageName() + ConfigKeys.decodeKey("") + action);
                    VLog.log(TAG, AppInfo.decodeString("") + info.activityInfo.applicationInfo.packageName
                            + ConfigKeys.decodeKey("") + info.activityInfo.name);
                    // A copy is made so that the shared query intent keeps no component. Each
                    // matching receiver gets its own explicit intent.
                    Intent explicitIntent = new Intent(intent);
                    ActivityInfo activityInfo = info.activityInfo;
                    explicitIntent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                    sendBroadcast(explicitIntent);
                    sent = true;
                }
            }
            // No receiver inside this app: fall back to a package-specific action
            if (!sent) {
                Intent fallbackIntent = new Intent();
                String fallbackAction = getPackageName() + AppInfo.decodeString("");
                fallbackIntent.setAction(fallbackAction);
                fallbackIntent.putExtra(ConfigKeys.decodeKey(""), resultCode);
                VLog.log(TAG, AppInfo.decodeString("") + fallbackAction);
                sendBroadcast(fallbackIntent);
            }
        }
    }

    /**
     * Lets same-package code, such as the handler that holds this activity, reach the private
     * handleMessage.
     */
    static void forwardMessage(BackgroundScanActivity activity, Message message) {
        activity.handleMessage(message);
    }

    /**
     * Exposes runScanPass to same-package callers. The return value is true only when the pass
     * ended with scanResult 1.
     */
    static boolean checkBeforeScan(BackgroundScanActivity activity, boolean silent) {
        return activity.runScanPass(silent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so it is already in place when SmartMedic.init reads the
        // activity below.
        Constants.product_version = "";

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Disables the opening animation. onPause does the same for the closing one, so the
        // activity can appear and disappear without a visible transition.
        overridePendingTransition(0, 0);
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // The same extra sets both the local flag and the library's debug switch. It is also
        // copied into the notification relaunch intent.
        SmartMedic.debug = debugFlag = intent.getBooleanExtra(ConfigKeys.decodeKey(""), true);

        // Init failures are only printed. The check that decides whether to continue is
        // SmartMedicJni.loaded, right after.
        try {
            SmartMedic.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, AppInfo.decodeString("") + SmartMedicJni.loaded);
        // Without the native library no scan can run, so the caller receives 1000 and the activity
        // closes before any other state is set up.
        if (!SmartMedicJni.loaded) {
            setResult(1000);
            finish();
            return;
        }

        if (dbManager == null) {
            dbManager = DBManager.getInstance(getApplicationContext(), ConfigKeys.decodeKey(""), null, 1);
        }
        // Clears the previous run's list, so results read later in this onCreate come only from
        // this launch, such as the insert for pendingAction.
        dbManager.deleteVList();
        // Dialog texts start from resources. The intent checks further down replace three of them
        // when matching extras are present.
        stopMessage = getString(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
        cancelMessage = getString(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
        errorMessage = getString(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
        dialogTitle = getString(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
        updateFlag = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        // Built after the first read of updateFlag and before aboutMode, because the about screen
        // reads its version, label and build date.
        updater = new SmartMedicUpdaterImpl(this);

        aboutMode = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);

        // Global.bShowAbout is a tri-state: 1 builds the about screen, -1 closes at once and
        // removes the scan notification, and 0 lets the code continue without a layout.
        if (aboutMode) {
            int showAbout = Global.bShowAbout;
            if (showAbout == 1) {
                // getResourceId returns 0 for an unknown name. Calling setTheme(0) is avoided by
                // this check.
                if (getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")) != 0) {
                    setTheme(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
                }
                setContentView(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));

                TextView appLabelNameTextView = (TextView) findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
                ImageView appIconImageView = (ImageView) findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
                RelativeLayout aboutLayoutBackLayout = (RelativeLayout) findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));

                appLabelNameTextView.setText(CommonUtil.getAppLable(getApplicationContext()));
                appIconImageView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
                aboutLayoutBackLayout.setOnClickListener(new BackgroundScanBackListener(this));

                callbackListener = this;
                VLog.log(TAG, AppInfo.decodeString("") + CommonUtil.getConnectivityStatus(getApplicationContext()));
                // Banners are requested only when online. MainBannerAsyncTask calls back through
                // callbackListener, which is this activity.
                if (CommonUtil.getConnectivityStatus(getApplicationContext())) {
                    new MainBannerAsyncTask(callbackListener, getApplicationContext()).execute(0);
                }
                detailText = ((TextView) findViewById(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))));
                versionText = ((TextView) findViewById(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))));

                if (updateFlag) {
                    versionLabel = (TextView) findViewById(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString("")));
                    if (versionLabel != null) {
                        versionLabel.setText(
                                new StringBuilder().insert(0, ConfigKeys.decodeKey("")).append(updater.getLabel()).toString()
                        );
                    }
                } else {
                    versionLabel = ((TextView) findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey(""))));
                    if (versionLabel != null) {
                        versionLabel.setVisibility(View.GONE);
                    }
                }
                versionText.setText(
                        new StringBuilder().insert(0, AppInfo.decodeString("")).append(updater.getVersion()).toString()
                );
                detailText.setText(
                        new StringBuilder().insert(0, ConfigKeys.decodeKey("")).append(updater.getBuildDate()).toString()
                );
                // From here on the back key works (see onBackPressed).
                resultReady = true;
            } else if (showAbout == -1) {
                finish();
                NotificationHelper.cancelNotification(getApplicationContext(), SCAN_NOTIFICATION_ID);
            }
        }
        // From here every option is read from the intent, using its default when the extra is
        // absent. Several of these are copied again into notification and hand-off intents.
        fromScanActivity = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        scanEnabled = intent.getBooleanExtra(ConfigKeys.decodeKey(""), true);
        notifyResult = intent.getBooleanExtra(AppInfo.decodeString(""), true);
        keepRunning = intent.getBooleanExtra(ConfigKeys.decodeKey(""), true);
        notifyOnFinish = intent.getBooleanExtra(AppInfo.decodeString(""), true);
        checkSuFile = intent.getIntExtra(ConfigKeys.decodeKey(""), 0);

        scanOnly = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        dialogMode = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        forceScan = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        fromBackground = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        packageArg = intent.getStringExtra(AppInfo.decodeString(""));

        rootingFlag = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        extraText = intent.getStringExtra(AppInfo.decodeString(""));
        resultOk = intent.getBooleanExtra(ConfigKeys.decodeKey(""), true);
        skipRoot = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        showRootResult = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        finishOnResult = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        uninstallMode = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        rootingChoiceMode = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        rootingNoticeMode = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        // Each message is replaced only when the extra checked in the condition is present.
        // Otherwise the resource text from above stays.
        if (intent.getStringExtra(AppInfo.decodeString("")) != null) {
            stopMessage = intent.getStringExtra(ConfigKeys.decodeKey(""));
        }
        if (intent.getStringExtra(AppInfo.decodeString("")) != null) {
            cancelMessage = intent.getStringExtra(ConfigKeys.decodeKey(""));
        }
        if (intent.getStringExtra(AppInfo.decodeString("")) != null) {
            errorMessage = intent.getStringExtra(ConfigKeys.decodeKey(""));
        }
        packageName = intent.getStringExtra(AppInfo.decodeString(""));
        inBackground = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);

        fullScan = intent.getBooleanExtra(AppInfo.decodeString(""), true);
        showDialogMessage = intent.getBooleanExtra(ConfigKeys.decodeKey(""), true);
        // updateFlag is read a second time here, after the about screen has already used the first
        // value.
        updateFlag = intent.getBooleanExtra(AppInfo.decodeString(""), false);
        showNotification = intent.getBooleanExtra(ConfigKeys.decodeKey(""), true);
        showToast = intent.getBooleanExtra(AppInfo.decodeString(""), true);
        showWarning = intent.getBooleanExtra(ConfigKeys.decodeKey(""), true);
        engineDual = intent.getBooleanExtra(AppInfo.decodeString(""), engineDual);
        source = intent.getStringExtra(ConfigKeys.decodeKey(""));
        startMode = intent.getIntExtra(AppInfo.decodeString(""), 1);
        scanInterval = intent.getIntExtra(ConfigKeys.decodeKey(""), 1);

        delayExit = intent.getIntExtra(AppInfo.decodeString(""), 0);
        rootCheck = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);
        referrer = intent.getStringExtra(AppInfo.decodeString(""));
        // Only a non-null referrer is passed to the updater.
        if (referrer != null) {
            updater.setReferrer(referrer);
        }

        // Positive delays below 3 are raised to 3, for example 1 becomes 3 while 5 stays 5. Zero
        // or negative means no delayed notification cancel in runScanPass.
        if (delayExit > 0) {
            if (delayExit < 3) {
                delayExit = 3;
            }
        }

        silentMode = intent.getBooleanExtra(ConfigKeys.decodeKey(""), false);

        dismissAfterDelay = intent.getBooleanExtra(AppInfo.decodeString(""), false);

        final Context context = this.getApplicationContext();
        boolean isInstalled;
        // If the library reports the engine as not installed, a fallback check decides. Otherwise
        // the engine file under the native library directory must exist.
        if (!SmartMedic.isInstalled(getApplicationContext())) {
            isInstalled = SmartMedic.checkInstalledFallback(this.getApplicationContext());
        } else {
            final File engineFile = new File(
                    new StringBuilder().insert(0, Util.getNativeLibraryDir(context)).append(ConfigKeys.decodeKey("")).
                            toString()
            );
            isInstalled = engineFile.exists();
        }

        VLog.log(TAG, AppInfo.decodeString("") + isInstalled);
        // A present engine disables the update path and keepRunning. This also keeps engineDual
        // from being forced on below.
        if (isInstalled) {
            updateFlag = false;
            keepRunning = false;
            VLog.log(TAG, ConfigKeys.decodeKey(""));
        }


        if (updateFlag) {
            engineDual = true;
        }

        // -1 means not chosen yet, so only the first activity to get here decides background mode
        // from engineDual. Later launches keep that choice until something resets it.
        if (Global.bBackgroundScan == -1) {
            if (engineDual) {
                Global.bBackgroundScan = 1;
            } else {
                Global.bBackgroundScan = 0;
            }
        }

        aboutFlag = intent.getBooleanExtra(AppInfo.decodeString(""), true);
        // Removing the extra from the launching intent means a later getIntent read of the same
        // key sees the default.
        intent.removeExtra(ConfigKeys.decodeKey(""));
        // Same first-launch-wins rule as bBackgroundScan, and the dual-engine flag is set only at
        // that first decision.
        if (Global.bShowAbout == -1) {
            if (aboutFlag) {
                Global.bShowAbout = 1;
            } else {
                Global.bShowAbout = 0;
            }

            if (updateFlag) {
                Global.bDualEngine = true;
            }
        }

        showFailToast = intent.getBooleanExtra(AppInfo.decodeString(""), true);
        // Copied to Global so that toast and warning code elsewhere follows this launch's options.
        Global.bShowToast = showToast;
        Global.bShowWarning = showWarning;
        if (Global.debug) {
            Log.d(TAG, ConfigKeys.decodeKey("") + scanEnabled);
            Log.d(TAG, AppInfo.decodeString("") + notifyResult);
            Log.d(TAG, ConfigKeys.decodeKey("") + keepRunning);
            Log.d(TAG, AppInfo.decodeString("") + notifyOnFinish);
            Log.d(TAG, ConfigKeys.decodeKey("") + checkSuFile);
            Log.d(TAG, AppInfo.decodeString("") + scanOnly);
            Log.d(TAG, ConfigKeys.decodeKey("") + dialogMode);
            Log.d(TAG, AppInfo.decodeString("") + forceScan);
            Log.d(TAG, ConfigKeys.decodeKey("") + resultOk);
            Log.d(TAG, AppInfo.decodeString("") + skipRoot);
            Log.d(TAG, ConfigKeys.decodeKey("") + showRootResult);
            Log.d(TAG, AppInfo.decodeString("") + inBackground);
            Log.d(TAG, ConfigKeys.decodeKey("") + fullScan);
            Log.d(TAG, AppInfo.decodeString("") + showDialogMessage);
            Log.d(TAG, ConfigKeys.decodeKey("") + showNotification);
            Log.d(TAG, AppInfo.decodeString("") + showToast);
            Log.d(TAG, ConfigKeys.decodeKey("") + showWarning);
            Log.d(TAG, AppInfo.decodeString("") + showToast);
            Log.d(TAG, ConfigKeys.decodeKey("") + aboutMode);
            Log.d(TAG, AppInfo.decodeString("") + silentMode);
            Log.d(TAG, ConfigKeys.decodeKey("") + dismissAfterDelay);
            Log.d(TAG, AppInfo.decodeString("") + showFailToast);
            Log.d(TAG, ConfigKeys.decodeKey("") + fromBackground);
            Log.d(TAG, AppInfo.decodeString("") + packageArg);
            Log.d(TAG, ConfigKeys.decodeKey("") + debugFlag);
            Log.d(TAG, AppInfo.decodeString("") + rootingFlag);
        }
        // Normalizes null to an empty string so that the equals checks below cannot hit null.
        if (packageName == null || packageName.equals("")) {
            packageName = "";
        }

        // Outside about mode, and when packageName differs from the ConfigKeys value, the start
        // toast and the in-progress notification are shown. Otherwise only the
        // foreground/background flag is recorded for CommonUtil.
        if (!aboutMode && !ConfigKeys.decodeKey("").equals(packageName)) {
            if (showFailToast) {
                if (Global.bBackgroundScan == 1) {
                    // The duration argument is 2000 in background mode and 10000 otherwise.
                    // showToastView only logs it and always uses Toast.LENGTH_LONG.
                    showToastView(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")), (int) (retryDelayMs * 2L));
                } else {
                    showToastView(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")), (int) (maxRetries * retryDelayMs));
                }
            } else if (Global.bShowToast) {
                Toast.makeText(this, getString(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey(""))), Toast.LENGTH_SHORT).show();
            }
            showScanNotification();
        } else {
            CommonUtil.isRunFgOrBg = this.inBackground;
        }
        // With notifyOnFinish set and no mode given, rootingChoiceMode becomes the default, so a
        // positive native result leads to the code 96 dialog.
        if (notifyOnFinish) {
            if (!uninstallMode && !rootingChoiceMode && !rootingNoticeMode) {
                rootingChoiceMode = true;
            }
        }
        if (forceScan) {
            scanPath = "";
        } else {
            scanPath = "";
        }
        taskId = intent.getStringExtra(AppInfo.decodeString(""));
        pendingAction = intent.getStringExtra(ConfigKeys.decodeKey(""));
        // A pending action containing the AppInfo marker is recorded in the list under taskId,
        // only if that id is not already stored. Code 97 is then posted and onCreate returns
        // without starting any scan.
        if (pendingAction != null && !"".equals(pendingAction)) {
            if (pendingAction.indexOf(
                    AppInfo.decodeString("")
            ) > -1
            ) {
                if (!dbManager.checkVList(taskId)) {
                    dbManager.insertVList(
                            "",
                            taskId,
                            pendingAction,
                            ConfigKeys.decodeKey("")
                    );
                }
                handler.sendEmptyMessage(97);
                return;
            }
        }
        if (Global.debug) {
            Log.d(
                    TAG,
                    AppInfo.decodeString("") + Global.bShowAbout
            );
            Log.d(
                    TAG,
                    ConfigKeys.decodeKey("") + CommonUtil.isRun
            );
        }
        // The non-short-circuit OR evaluates both CommonUtil flags. If either is set, or the about
        // screen is open, stored results are shown instead of scanning.
        boolean isRunFromScanActivity = CommonUtil.isRunFromScanActivity | CommonUtil.isRunFromBackgroundScanActivity;
        if (isRunFromScanActivity || aboutMode) {
            try {
                PackageManager packageManager = getApplicationContext().getPackageManager();
                resultList = dbManager.renewalVList(packageManager, dbManager.getVList());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // finish() is called right after posting 97. The message still runs later, so the
            // result dialog may take the BackgroundScan hand-off, or skip showing because
            // isFinishing is true.
            if (resultList != null && resultList.size() > 0) {
                handler.sendEmptyMessage(97);
                finish();
            }

            // Without an about screen the activity closes with 1000 and returns. In about mode the
            // activity stays open to show the screen.
            if (Global.bShowAbout == 0) {
                setResult(1000);
                finish();
                return;
            }

            if (!aboutMode) {
                setResult(1000);
                finish();
            }

        } else {
            // Finishing here does not stop the scan thread below from starting; the activity only
            // reports 1000 early.
            if (!notifyOnFinish && engineDual) {
                setResult(1000);
                finish();
            }
            try {
                // The scan thread receives this activity and calls back into it. Running out of
                // memory while creating it ends the activity with 1000.
                Thread scanThread = new BackgroundScanThread2(BackgroundScanActivity.this);
                scanThread.start();
            } catch (OutOfMemoryError e) {
                setResult(1000);
                finish();
            }
        }
    }

    /**
     * 스캔시작 다이얼로그 표시
     */
    public void showScanStartDialog() {

        // Kept in a field so that case 11 of handleMessage can dismiss it. It has no buttons and
        // cannot be cancelled, so only that dismissal closes it.
        scanStartDialog = new AlertDialog.Builder(this).setTitle("")
                .setMessage(getString(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")))).setCancelable(false).
                        create();
        if (!BackgroundScanActivity.this.isFinishing() && scanStartDialog != null) {
            scanStartDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the result log launched by openResultLog is handled. Its result code becomes this
        // activity's result before it closes.
        if (requestCode == REQUEST_CODE_RESULT) {
            setResult(resultCode);
            resultSet = true;
            finish();
        }
    }

    /**
     * Adds the APK path, the APK size in bytes as a decimal string, and the app label to the given
     * result map, keyed by package name. Any failure, such as a package that is no longer
     * installed, is printed and the map is returned with whatever was added before the failure.
     */
    Map loadBaseInfo(Map baseInfo) {
        String packageName = (String) baseInfo.get(
                AppInfo.decodeString("")
        );
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            baseInfo.put(ConfigKeys.decodeKey(""), appInfo.sourceDir);
            // The size comes from the file channel of the APK at sourceDir. The stream is opened
            // only to read that size.
            FileInputStream fis = new FileInputStream(appInfo.sourceDir);
            FileChannel fileChannel = fis.getChannel();
            long fileSize = fileChannel.size();
            baseInfo.put(
                    AppInfo.decodeString(""),
                    String.valueOf(fileSize)
            );
            baseInfo.put(ConfigKeys.decodeKey(""),
                    appInfo.loadLabel(pm).toString());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseInfo;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the result log for a result under request code 777, passing the current package and
     * display options. onActivityResult then forwards its result.
     */
    final void openResultLog() {
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(AppInfo.decodeString(""), packageName);
        intent.putExtra(ConfigKeys.decodeKey(""), false);
        intent.putExtra(AppInfo.decodeString(""), showRootResult);
        intent.putExtra(ConfigKeys.decodeKey(""), silentMode);
        intent.putExtra(AppInfo.decodeString(""), dismissAfterDelay);
        intent.putExtra(ConfigKeys.decodeKey(""), showNotification);
        this.startActivityForResult(intent, 777);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialogs this activity keeps references to, then the shared database. The
        // static dbManager reference is kept, so the next onCreate reuses the same object.
        VLog.log(TAG, ConfigKeys.decodeKey(""));
        if (rootDialog != null) {
            rootDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the about screen has been built, so a running scan cannot be left
        // with the back key.
        if (resultReady) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Runs the end-of-scan steps while holding CommonUtil.checkRootLock. It posts UI codes and may
     * sleep for one second, so the calling thread blocks for the whole sequence.
     */
    final void finishScan(int code) {
        CommonUtil.checkRootLock.lock();
        VLog.log(TAG, new StringBuilder().insert(0, AppInfo.decodeString("")).append(code).append(ConfigKeys.decodeKey("")).toString());
        // While a scan with visible progress is ending, a spinner (code 10) is shown. The thread
        // then sleeps one second before the updater steps.
        if (scanEnabled && scanRunning && code != CODE_SILENT) {
            handler.sendEmptyMessage(10);

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // stopOnExit finishes the pending update and dismisses dialogs, except for CODE_STOP_SCAN.
        // A network failure is only printed.
        if (stopOnExit && code != CODE_STOP_SCAN) {
            try {
                updater.finishUpdate();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(11);
        }

        if (updateFlag && code != CODE_SILENT && notifyResult) {
            updater.reset();
        }

        // pauseOnExit cancels the update instead and dismisses dialogs on any non-silent code.
        if (pauseOnExit && code != CODE_SILENT) {
            try {
                updater.cancelUpdate();
            } catch (NetworkNotAvailableException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(11);
        }


        if (scanEnabled && scanRunning && code != CODE_SILENT) {
            handler.sendEmptyMessage(11);
        }

        // When no scan ran, the toasts for codes 13 and 9 fire when the status code differs from
        // the expected values. Any exception from the status lookup or posting is swallowed, so
        // the lock is still released below.
        try {
            if (!scanRunning && scanEnabled && notifyResult && code != CODE_SILENT
                    && !Util.getStatusCode().equals(AppInfo.decodeString(""))) {
                handler.sendEmptyMessage(13);
            }

            if (!scanRunning && scanEnabled && keepRunning && code != CODE_SILENT
                    && !Util.getStatusCode().equals(ConfigKeys.decodeKey(""))) {
                handler.sendEmptyMessage(9);
            }
        } catch (Exception e) {
        }
        CommonUtil.checkRootLock.unlock();

        VLog.log(TAG, new StringBuilder().insert(0, AppInfo.decodeString("")).append(code).append(ConfigKeys.decodeKey("")).toString());
    }

    /**
     * Creates the scanner and starts the scans chosen by the flags. On API 19 or later with
     * rootCheck set, a detected remote-control or mirroring session posts code 200 and returns
     * before any scan starts.
     */
    final void startScanner() {
        scanner = new SmartMedicScannerImpl(this);

        /**
         * 단말의 버전이 킷캣일 경우 원격제어 검사
         */
        if (Build.VERSION.SDK_INT >= 19 && rootCheck) {
            if (ManagerController.CheckRmControl(this)) {
                VLog.log(TAG, AppInfo.decodeString(""));
                handler.sendEmptyMessage(200); // 보안위협 발견으로 종료
                return;
            }
            if (ManagerController.CheckMir(this)) {
                VLog.log(TAG, ConfigKeys.decodeKey(""));
                handler.sendEmptyMessage(200); // 보안위협 발견으로 종료
                return;
            }
        }

        // The listener is attached before any start call, so no callback from the scanner can be
        // missed.
        scanner.setScanListener(new BackgroundScanResultListener(this));
        scanner.setScanPath(scanPath);

        // Code 5 closes the activity with result 1000 when neither scan mode was requested.
        if (!scanOnly && !dialogMode) {
            handler.sendEmptyMessage(5);
        }
        // In background mode the activity closes here, keeping any result already set. The scans
        // below still start afterwards, using this activity as context.
        if (Global.bBackgroundScan == 1) {

            if (!resultSet) {
                setResult(1000);
            }
            finish();
        }

        // scanOnly with updateFlag runs a full scan at scanInterval; without updateFlag it runs a
        // normal scan. dialogMode can start an additional dialog scan in the same call.
        if (scanOnly) {
            if (updateFlag) {
                scanner.setInterval(scanInterval);
                scanner.startFullScan();
            } else {
                scanner.startScan();
            }
        }


        if (dialogMode) {
            scanner.startDialogScan();
        }

    }

    /**
     * Runs the integrity check and, if requested, the native rooting check, then blocks until
     * scanResult is nonzero. It returns false on integrity failure, on any positive native result,
     * or when the final value is not 1. With silent set, nothing is posted for those failures.
     */
    boolean runScanPass(boolean silent) {
        if (!Util.verifyIntegrity(BackgroundScanActivity.this.getApplicationContext(), true)) {
            if (!silent) {
                handler.sendEmptyMessage(92);
            }
            return false;
        }

        if (silent) {
            VLog.log(TAG, AppInfo.decodeString(""));
        }

        VLog.log(TAG, ConfigKeys.decodeKey(""));
        // A new scanner replaces the field, and scanResult is reset to 0. Both must happen before
        // any path below can set a result.
        scanner = new SmartMedicScannerImpl(this);
        scanner.setScanPath(scanPath);
        scanResult = 0;
        // The native check runs only when notifyOnFinish is set and at least one mode flag is
        // true; otherwise the pass succeeds at once with scanResult 1.
        if (notifyOnFinish && (uninstallMode || rootingChoiceMode || rootingNoticeMode)) {
            VLog.log(TAG, AppInfo.decodeString(""));

            // The native side reads these statics during runScan, so they must be set first.
            // appNames has two slots that runScan may fill, and slot 0 is read as the rooting app
            // name.
            SmartMedicJni.checkSUFile = checkSuFile;
            SmartMedicJni.rooting_DelayExit = delayExit;
            String[] appNames = new String[2];
            String resultCode = scanner.runScan(fullScan, appNames);
            VLog.log(TAG, ConfigKeys.decodeKey(""));
            // When Global.checkRootProcess is off, one specific result code is replaced by another
            // before the checks below.
            if (!Global.checkRootProcess && AppInfo.decodeString("").equals(resultCode)) {
                resultCode = ConfigKeys.decodeKey("");
            }
            if (AppInfo.decodeString("").equals(resultCode)) {
                rootingName = appNames[0];
                if (Global.debug) {
                    Log.d(TAG, ConfigKeys.decodeKey("") + appNames[0]);
                }

                // A found name is mapped to an app name through CommonUtil. If that lookup returns
                // null, the result code is replaced. An empty or null name simply clears
                // rootingName.
                String foundName = rootingName;
                if (foundName != null && foundName != "") {
                    rootingName = CommonUtil.findRootingAppName(BackgroundScanActivity.this, foundName);
                    if (rootingName == null) {
                        resultCode = AppInfo.decodeString("");
                    }
                } else {
                    rootingName = "";
                }
            }
            VLog.log(TAG, ConfigKeys.decodeKey(""));

            // resultCode must be a decimal integer string; anything else throws
            // NumberFormatException out of this method. Values above 0 are threats, and 0 or below
            // count as a pass.
            if (Integer.parseInt(resultCode, 10) > 0) {
                if (silent) {
                    return false;
                }
                // Schedules code 20 to clear the notifications 4 seconds before delayExit runs
                // out. For example, delayExit 10 gives 6000 ms, and delayExit 3 gives 0 ms.
                if (delayExit > 0) {
                    int waitSeconds = delayExit - 4;
                    if (delayExit < 4) {
                        waitSeconds = 0;
                    }
                    handler.sendEmptyMessageDelayed(20, waitSeconds * 1000);
                }
                // Result 3, then result 4, then uninstallMode each post their own dialog and
                // return false right away, checked in that order.
                if (Integer.parseInt(resultCode) == 3) {
                    handler.sendEmptyMessage(94);
                    return false;
                }
                if (Integer.parseInt(resultCode) == 4) {
                    handler.sendEmptyMessage(93);
                    return false;
                }
                if (uninstallMode) {
                    handler.sendEmptyMessage(98);
                    return false;
                }
                // For the choice and notice dialogs the method does not return. It falls into the
                // wait loop with scanResult still 0, so it blocks until other code changes
                // scanResult.
                if (rootingChoiceMode) {
                    handler.sendEmptyMessage(96);
                } else if (rootingNoticeMode) {
                    handler.sendEmptyMessage(95);
                }
            } else {
                scanResult = 1;
            }
        } else {
            scanResult = 1;
        }
        VLog.log(TAG, AppInfo.decodeString(""));
        // Polls every 300 ms. An interrupt is swallowed, so only a nonzero scanResult ends the
        // wait.
        while (scanResult == 0) {
            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
        }
        VLog.log(TAG, ConfigKeys.decodeKey("") + scanResult);
        VLog.log(TAG, AppInfo.decodeString(""));
        return scanResult == 1;
    }

    /**
     * Posts the result notification first, which also fills each result map through loadBaseInfo.
     * In background mode it then opens BackgroundScan and returns without showing the dialog it
     * built.
     */
    public void showScanResultDialog() {
        buildResultNotification();
        scanResultDialog = new AlertDialog.Builder(BackgroundScanActivity.this).setTitle(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString("")))).
                setMessage(getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString("")))).setCancelable(false).
                setPositiveButton(ConfigKeys.decodeKey(""), new BackgroundScanRetryListener(this)).setNegativeButton(AppInfo.decodeString(""), new ScanResultCancelListener(this)).create();

        if (Global.bBackgroundScan == 1) {
            Intent intent = new Intent(BackgroundScanActivity.this, BackgroundScan.class);
            intent.putExtra(ConfigKeys.decodeKey(""), packageName);
            intent.putExtra(AppInfo.decodeString(""), false);
            intent.putExtra(ConfigKeys.decodeKey(""), silentMode);
            intent.putExtra(AppInfo.decodeString(""), dismissAfterDelay);
            intent.putExtra(ConfigKeys.decodeKey(""), showNotification);
            ActivityLauncher.start(BackgroundScanActivity.this, intent);
            return;
        }
        if (!BackgroundScanActivity.this.isFinishing() && scanResultDialog != null) {
            scanResultDialog.show();
        }
    }

    /**
     * Hands a dialog that could not be shown to BackgroundScan, with the result code and message.
     * Code 1200 also sets FLAG_ACTIVITY_CLEAR_TOP so activities above an existing BackgroundScan
     * are cleared.
     */
    private void launchBackgroundScan(int resultCode, String message) {
        Intent intent = new Intent(this, BackgroundScan.class);
        intent.putExtra(ConfigKeys.decodeKey(""), true);
        intent.putExtra(AppInfo.decodeString(""), packageName);
        intent.putExtra(ConfigKeys.decodeKey(""), false);
        intent.putExtra(AppInfo.decodeString(""), silentMode);
        intent.putExtra(ConfigKeys.decodeKey(""), dismissAfterDelay);
        intent.putExtra(AppInfo.decodeString(""), resultCode);
        intent.putExtra(ConfigKeys.decodeKey(""), message);
        if (resultCode == 1200) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        ActivityLauncher.start(this, intent);
    }

    /**
     * Stops the scanner only when it exists and is marked active, then asks for confirmation. The
     * dialog is stored in rootDialog so that onDestroy dismisses it.
     */
    public void showScanStopDialog() {
        if (scanner != null && scannerActive) {
            scanner.stopScan();
        }
        BackgroundScanActivity.this.rootDialog = new AlertDialog.Builder(this).setTitle(AppInfo.decodeString("")).setMessage(ConfigKeys.decodeKey("")).setCancelable(false).
                setPositiveButton(AppInfo.decodeString(""), new ScanStopConfirmListener(this)).
                setNegativeButton(ConfigKeys.decodeKey(""), new ScanStopCancelListener(this)).create();

        if (!BackgroundScanActivity.this.isFinishing() && rootDialog != null) {
            rootDialog.show();
        }
    }

    private void showScanNotification() {
        String message = this.getString(
                getResourceId(
                        AppInfo.decodeString(""),
                        ConfigKeys.decodeKey("")
                )
        );
        String title = this.getString(
                getResourceId(
                        AppInfo.decodeString(""),
                        ConfigKeys.decodeKey("")
                )
        );
        String ticker = this.getString(
                getResourceId(
                        AppInfo.decodeString(""),
                        ConfigKeys.decodeKey("")
                )
        );
        // Tapping the notification relaunches this activity with the current options. SINGLE_TOP
        // and CLEAR_TOP reuse an instance already at the top of the task.
        Intent intent = new Intent(this, BackgroundScanActivity.class);
        intent.putExtra(AppInfo.decodeString(""), scanEnabled);
        intent.putExtra(ConfigKeys.decodeKey(""), notifyResult);
        intent.putExtra(AppInfo.decodeString(""), keepRunning);
        intent.putExtra(ConfigKeys.decodeKey(""), notifyOnFinish);
        intent.putExtra(AppInfo.decodeString(""), forceScan);
        intent.putExtra(ConfigKeys.decodeKey(""), scanOnly);
        intent.putExtra(AppInfo.decodeString(""), dialogMode);
        intent.putExtra(ConfigKeys.decodeKey(""), resultOk);
        intent.putExtra(AppInfo.decodeString(""), showRootResult);
        intent.putExtra(ConfigKeys.decodeKey(""), skipRoot);
        intent.putExtra(AppInfo.decodeString(""), rootingChoiceMode);
        intent.putExtra(ConfigKeys.decodeKey(""), rootingNoticeMode);
        intent.putExtra(AppInfo.decodeString(""), showNotification);
        intent.putExtra(ConfigKeys.decodeKey(""), engineDual);
        intent.putExtra(AppInfo.decodeString(""), updateFlag);
        intent.putExtra(ConfigKeys.decodeKey(""), showFailToast);
        intent.putExtra(AppInfo.decodeString(""), debugFlag);
        intent.putExtra(ConfigKeys.decodeKey(""), aboutFlag);
        intent.putExtra(AppInfo.decodeString(""), true);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent built this
        // way, so only the latest options are delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (showNotification) {
            String defaultIcon = ConfigKeys.decodeKey("");
            // The icon name depends on whether the device runs Lollipop or later.
            String iconName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AppInfo.decodeString("") : defaultIcon;
            VLog.log(TAG, ConfigKeys.decodeKey("") + Build.VERSION.SDK_INT);
            Notification notification = NotificationHelper.buildNotification(
                    this.getApplicationContext(),
                    pendingIntent,
                    title,
                    message,
                    ticker,
                    this.getResourceId(AppInfo.decodeString(""), iconName),
                    silentMode,
                    showRootResult
            );

            this.notificationManager = (NotificationManager) this.getSystemService(
                    ConfigKeys.decodeKey("")
            );
            // Posting the in-progress notification removes any result notification left from an
            // earlier run.
            this.notificationManager.notify(SCAN_NOTIFICATION_ID, notification);
            this.notificationManager.cancel(RESULT_NOTIFICATION_ID);
        }


        // dismissAfterDelay removes the notification again after two seconds through code 20.
        if (dismissAfterDelay) {
            handler.sendEmptyMessageDelayed(20, 2000L);
        }
    }

    @Override
    public void onSetBannerImage(String bannerType, List imageList) {
        if (imageList == null || imageList.size() < 1 || !bannerType.equals(AppInfo.decodeString(""))) {
            return;
        }

        VLog.log(TAG, ConfigKeys.decodeKey(""));
        final LinearLayout bannerLayout = (LinearLayout) findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
        final LinearLayout bannerFrame = (LinearLayout) findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
        // Both containers are made visible before the count checks, so an early return below
        // leaves them visible and empty.
        bannerLayout.setVisibility(View.VISIBLE);
        bannerFrame.setVisibility(View.VISIBLE);
        if (ConfigStrings.getCount(BackgroundScanActivity.this.getApplicationContext()) < 1) {
            return;
        }
        // Bitmaps and banner metadata are paired by index, so the two lists must have the same
        // size.
        if (Global.mainBtmBanners.size() != imageList.size()) {
            return;
        }

        int firstIndex = getFirstBannerIndex(imageList.size());
        final int startIndex = firstIndex;
        int showCount = 0;
        // Walk the banners once around, starting after the last one shown
        do {
            // Banners whose app is already installed are skipped but still advance the index. The
            // loop ends after one full cycle or once enough banners are shown.
            if (!CommonUtil.isBannerUrlPkgInstalled(getApplicationContext(), ((AppInfo) Global.mainBtmBanners.get(firstIndex)).getBannerPackage())) {
                Bitmap bitmap = (Bitmap) imageList.get(firstIndex);
                final AppInfo adInfo = (AppInfo) Global.mainBtmBanners.get(firstIndex);
                LinearLayout adLayout = (LinearLayout) getLayoutInflater().inflate(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")), null);
                TextView titleView = (TextView) adLayout.findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
                TextView descriptionView = (TextView) adLayout.findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
                ImageView imageView = (ImageView) adLayout.findViewById(getResourceId(AppInfo.decodeString(""), ConfigKeys.decodeKey("")));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setClipToOutline(true);
                }
                titleView.setText(adInfo.getAppName());
                descriptionView.setText(adInfo.getDescription());
                imageView.setImageBitmap(bitmap);
                ++showCount;
                adLayout.setOnClickListener(new BannerClickListener(this, adInfo));
                bannerLayout.addView(adLayout);
            }
            // The stored index is updated on every pass while exactly one banner has been shown.
            // With 4 banners, a stored index of 1 and a count of 2, banner 2 is shown and saved;
            // if banner 3 is installed, 3 is saved; banner 0 becomes the second one shown and the
            // loop stops.
            if (showCount == 1) {
                ConfigStrings.setIndex(BackgroundScanActivity.this.getApplicationContext(), firstIndex);
            }
            if (showCount >= ConfigStrings.getCount(BackgroundScanActivity.this.getApplicationContext())) {
                break;
            }
            if (++firstIndex >= imageList.size()) {
                firstIndex = 0;
            }
        } while (firstIndex != startIndex);

        // If every banner was skipped, both containers are hidden.
        if (showCount < 1) {
            bannerLayout.setVisibility(View.GONE);
            bannerFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and posts the result notification, which opens ResultLogActivity with the current
     * options. Before that, it adds path, size and label data to each result map in place.
     */
    private void buildResultNotification() {

        if (Global.debug) {
            Log.d(TAG, AppInfo.decodeString(""));
        }

        String message = getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))
        );
        String title = getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))
        );
        String ticker = getString(getResourceId(ConfigKeys.decodeKey(""), AppInfo.decodeString(""))
        );

        Intent intent = new Intent(this, ResultLogActivity.class);

        if (resultList != null) {
            for (int i = 0; i < resultList.size(); ++i) {
                loadBaseInfo((Map) resultList.get(i));
            }
        }

        intent.putExtra(ConfigKeys.decodeKey(""), packageName);
        intent.putExtra(AppInfo.decodeString(""), false);
        intent.putExtra(ConfigKeys.decodeKey(""), scanEnabled);
        intent.putExtra(AppInfo.decodeString(""), notifyResult);
        intent.putExtra(ConfigKeys.decodeKey(""), keepRunning);
        intent.putExtra(AppInfo.decodeString(""), notifyOnFinish);
        intent.putExtra(ConfigKeys.decodeKey(""), forceScan);
        intent.putExtra(AppInfo.decodeString(""), scanOnly);
        intent.putExtra(ConfigKeys.decodeKey(""), dialogMode);
        intent.putExtra(AppInfo.decodeString(""), resultOk);
        intent.putExtra(ConfigKeys.decodeKey(""), showRootResult);
        intent.putExtra(AppInfo.decodeString(""), skipRoot);
        intent.putExtra(ConfigKeys.decodeKey(""), rootingChoiceMode);
        intent.putExtra(AppInfo.decodeString(""), rootingNoticeMode);
        intent.putExtra(ConfigKeys.decodeKey(""), showNotification);
        intent.putExtra(AppInfo.decodeString(""), silentMode);
        intent.putExtra(ConfigKeys.decodeKey(""), dismissAfterDelay);
        intent.putExtra(AppInfo.decodeString(""), updateFlag);
        intent.putExtra(ConfigKeys.decodeKey(""), engineDual);
        intent.putExtra(AppInfo.decodeString(""), showNotification);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String defaultIcon = ConfigKeys.decodeKey("");
        String iconName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AppInfo.decodeString("") : defaultIcon;
        Notification notification = NotificationHelper.buildNotification(
                getApplicationContext(),
                pendingIntent,
                title,
                message,
                ticker,
                getResourceId(ConfigKeys.decodeKey(""), iconName),
                silentMode,
                showRootResult
        );

        notificationManager = (NotificationManager) this.getSystemService(AppInfo.decodeString(""));
        // Showing the result notification removes the in-progress one, the reverse of
        // showScanNotification.
        notificationManager.cancel(SCAN_NOTIFICATION_ID);
        notificationManager.notify(RESULT_NOTIFICATION_ID, notification);

    }

    private void dismissToast() {
        if (pendingToast != null) {
            pendingToast.cancel();
            pendingToast = null;
        }
    }

    /**
     * Sets the progress bar width in pixels to scanCount/maxCount × a base width in dp × density.
     * The base is 300 for 720-pixel screens, 632 for 768, a model-based choice otherwise, 300 for
     * 800 and 232 for any other width. For example, 50 of 200 on a 720-pixel screen at density 2
     * gives 0.25 × 300 × 2 = 150.
     */
    public void progressMaxTerm() {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logoImage.getLayoutParams();

        if (metrics.widthPixels == 720) {
            // Float division means maxCount 0 gives Infinity or NaN, which the int cast turns into
            // Integer.MAX_VALUE or 0.
            params.width = (int) ((((float) scanCount / (float) maxCount) * 300) * metrics.density);
        } else if (metrics.widthPixels == 768) {
            params.width = (int) ((((float) scanCount / (float) maxCount) * 632) * metrics.density);
        } else {
            if (Build.MODEL.contains(AppInfo.decodeString(""))) {
                params.width = (int) ((((float) scanCount / (float) maxCount) * 632) * metrics.density);
            } else if (Build.MODEL.contains(ConfigKeys.decodeKey(""))) {
                params.width = (int) ((((float) scanCount / (float) maxCount) * 300) * metrics.density);
            } else if (metrics.widthPixels == 800) {
                params.width = (int) ((((float) scanCount / (float) maxCount) * 300) * metrics.density);
            } else {
                params.width = (int) ((((float) scanCount / (float) maxCount) * 232) * metrics.density);
            }
        }
        logoImage.setLayoutParams(params);
    }

    private void showToastView(int layoutId, int duration) {
        if (Global.debug) {
            Log.d(TAG, AppInfo.decodeString("") + duration);
        }
        try {
            // Only one toast exists at a time. Later calls do nothing until dismissToast clears
            // the static field.
            if (pendingToast == null) {
                pendingToast = new Toast(getApplicationContext());
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                pendingToast.setView(inflater.inflate(layoutId, null));
                pendingToast.setGravity(Gravity.CENTER, 0, 0);
                pendingToast.setDuration(Toast.LENGTH_LONG);
                pendingToast.show();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onExeBannerDownloadAsyncTask(String bannerType, String[] urlList) {
        VLog.log(TAG, AppInfo.decodeString(""));
        if (callbackListener == null) callbackListener = this;
        // The thread pool executor lets several banner downloads run in parallel instead of
        // waiting on the serial default executor.
        new BannerDownloadAsyncTask(getApplicationContext(), bannerType, callbackListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlList);
    }

    // Index after the last shown banner, wrapping to 0 past the end
    private int getFirstBannerIndex(int bannerCount) {
        int nextIndex = ConfigStrings.getIndex(getApplicationContext()) + 1;
        // For 3 banners, a stored index of 1 gives 2, and a stored index of 2 gives 0.
        return bannerCount - 1 < nextIndex ? 0 : nextIndex;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    public static Drawable loadDrawable(Class clazz, String name) {
        // The resource path is the ConfigKeys prefix plus name, resolved against clazz. A missing
        // resource yields a null stream, and stream.close() then throws NullPointerException.
        InputStream stream = clazz.getResourceAsStream(ConfigKeys.decodeKey("") + name);
        BitmapDrawable drawable = new BitmapDrawable(stream);
        try {
            stream.close();
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return drawable;
        }
    }

    public int getResourceId(String type, String name) {
        // Looks up a resource id by name and type in this app's package. It returns 0 when none
        // exists, and getString(0) would then throw Resources.NotFoundException.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    public void onExeBannerDownloadAsyncTask(String bannerType, String url) {
        // Single-URL overload of the download callback. It wraps the URL in a one-element array
        // and uses the same executor as the array version.
        if (callbackListener == null) callbackListener = this;
        VLog.log(TAG, ConfigKeys.decodeKey(""));
        BannerDownloadAsyncTask task = new BannerDownloadAsyncTask(getApplicationContext(), bannerType, callbackListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
    }

}
