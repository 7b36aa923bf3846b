/*
 * Runs a scan screen that reads its options from the launch intent, starts the native scanning
 * library, checks the device for rooting and then scans. onCreate sets up the layout, the static
 * DBManager and the option fields, then either sends message 97 or starts a ScanThread. runScan
 * sleeps in polling loops, so it must not run on the UI thread. runScan and checkUpdates report to
 * the UI only by sending numbered messages to uiHandler, and runScan also waits on the shared
 * field scanState. The result log screen is started for REQUEST_RESULT_LOG, and its result code is
 * passed straight on to this activity's caller.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.util.AppInfo2;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.DBManager;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.ProgressWheel;
import com.WellaVik.mVaccine.b2b2c.util.SMSProvider;
import com.solrelia.smartmedic.ManagerController;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class ScanActivity extends Activity {
	
    /**
     * Tag used by every VLog and Log call in this class, except the lifecycle logs that pass an
     * empty tag.
     */
    static String logTag = "";

    // options read from the launch intent
    private boolean showProgress;
    private boolean showNotice;
    boolean showWarning;
    boolean showUpdateCheck;
    private boolean showStartMessage;
    private boolean showRootingAlert = false;
    private boolean showRootingPrompt = false;
    private boolean showRootCheck = false;
    private boolean showDetails;
    private boolean showToast = true;
    private boolean showWarningFlag = true;
    private boolean showResultLog;
    boolean showToastFlag;

    private boolean scanEnabled;
    /**
     * Default 1, overridden from the intent; it reaches the scanner only through setScanOption in
     * the dual engine branch of runScan.
     */
    private int scanOption = 1;
    boolean runScanFlag;
    boolean finishOnDone;
    private boolean runFromUpdate;
    boolean showSummary;
    boolean showSettings;
    boolean rootingFlag;

    String extraPackage;

    public static final int REQUEST_RESULT_LOG = 777;

    static ReentrantLock scanLock = new ReentrantLock();
    private AlertDialog dialog;
    private String scanPath;

    /**
     * Static, so one instance is shared by every ScanActivity in the process: it is created only
     * while null and closed in onDestroy.
     */
    static DBManager dbManager;
    private String vListKey;
    private String scanMode;

    // UI components
    TextView messageTextView;
    TextView titleTextView;

    ProgressWheel progressWheel;

    /**
     * Together with progressMax, this is the input to progressMaxTerm, which turns the pair into
     * degrees and a percentage.
     */
    int progressValue;
    int progressMax;

    TextView resultTextView;
    TextView statusTextView;
    Button scanButton;
    TextView helpTextView = null;
    AlertDialog alertDialog;
    private AlertDialog errorDialog;
    Dialog progressDialogBase = null;
    ProgressDialog progressDialog;
    Button actionButton = null;

    // additional flags
    boolean showExit;
    boolean runUpdateA = false;
    boolean runUpdateB = false;
    boolean runFullScan = false;
    boolean dualEngine = false;
    boolean showDualResult = false;
    boolean showRunMode = false;
    boolean hideButton = false;
    boolean showLog = false;
    private boolean showDebugLog = true;
    boolean showFlagAlias = false;
    boolean showDialogAlias = false;
    boolean showScanLog = false;

    String extraText = "";
    String extraMessage = "";
    String extraPath = "";

    boolean updateAvailable = false;

    // scanner and updater instances
    SmartMedicScannerImpl scanner;
    SmartMedicUpdater updater;

    private String updatePath = "";

    int rootingStatus = 0;
    String rootingInfo = "";
    String rootingAppName = "";
    String resultText = "";

    // values of scanState
    private static final int stateIdle = 0;
    private static final int stateRunning = 1;
    private static final int stateDone = 2;
    int scanState = 0;
    private boolean scanEnabledSaved;
    private int checkSuFile;
    private boolean rmControlEnabledParam;

    // thread control flags
    boolean stopRequested = false;
    boolean cancelled = false;
    boolean scannerRunning = false;

    int rootingStatus0 = 0;

    /**
     * runScan, checkUpdates and onCreate send this handler only numbered empty messages (5, 9, 10,
     * 11, 13, 15, 92 to 98 and 200), so the meaning of each number is defined by DialogHost.
     */
    Handler uiHandler = new DialogHost(this);

    String packageName;

    int resultCount;

    Map appInfoMap;

    int scanResultCode;
    int scanLevel = 1;

    long scanStartTime;
    private int rootingDelayExit;
    ArrayList detectedItems;

    /**
     * Sets three text views from string resources looked up by name, so the views must already
     * have been found with findViewById; onCreate calls it only after doing that.
     */
    private void updateLabels() {
        messageTextView.setText(getString(getResourceId(AppInfo2.decodeString(""), SMSProvider.decodeString(""))));
        titleTextView.setText(getString(getResourceId(AppInfo2.decodeString(""), SMSProvider.decodeString(""))));
        resultTextView.setText(getString(getResourceId(AppInfo2.decodeString(""), SMSProvider.decodeString(""))));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The orientation comes from the system-wide Resources configuration rather than from this
        // activity's own, and picks the portrait or landscape layout.
        Configuration cfg = Resources.getSystem().getConfiguration();
        int orient = cfg.orientation;
        switch(orient) {
        case Configuration.ORIENTATION_PORTRAIT: setContentView(ScanActivity.this.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString(""))); break;
        case Configuration.ORIENTATION_LANDSCAPE: setContentView(ScanActivity.this.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString(""))); break;
        default: break;
        }
        // Created only on the first launch in the process; later instances reuse the same static
        // manager.
        if (dbManager == null) {
            dbManager = DBManager.getInstance(this.getApplicationContext(), SMSProvider.decodeString(""), null,
                    1);
        }
        // Clears the stored list on every launch, before the scanMode branch below may insert a
        // fresh entry.
        dbManager.deleteVList();
        CommonUtil.isRunFgOrBg = true;
        Intent intent = getIntent();
        // The debug log option is copied into SmartMedic before init, so init already runs with
        // it.
        showDebugLog = intent.getBooleanExtra(AppInfo2.decodeString(""), true);
        SmartMedic.showDebugLog = showDebugLog;
        // Any failure in init is only printed; whether the native side is usable is decided by the
        // loaded check that follows.
        try {
            SmartMedic.init(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Without the native library the activity ends at once with result code 1000, the same
        // code used when a scan is already running.
        if (SmartMedicJni.loaded == false) {
            setResult(1000);
            finish();
            return;
        }
        if (Global.debug) {
            DeviceInfo();
        }
        // The updater must exist before setUpdatePath is called on it further down.
        updater = new SmartMedicUpdaterImpl(this);
        scanButton = (Button) findViewById(ScanActivity.this.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString("")));
        // The button starts disabled, not focusable, not clickable and silent, but its listener is
        // attached now, so turning those flags back on later is enough to make it work.
        scanButton.setEnabled(false);
        scanButton.setFocusable(false);
        scanButton.setClickable(false);
        scanButton.setSoundEffectsEnabled(false);
        scanButton.setOnClickListener(new ScanActivityClickListener(this));
        messageTextView = (TextView) findViewById(ScanActivity.this.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString("")));
        titleTextView = (TextView) findViewById(ScanActivity.this.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString("")));
        resultTextView = (TextView) findViewById(ScanActivity.this.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString("")));
        statusTextView = (TextView) findViewById(ScanActivity.this.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString("")));
        // Each option falls back to its own default when the extra is absent. For example,
        // showNotice and showSummary default to true, while runScanFlag and finishOnDone default
        // to false.
        showProgress = intent.getBooleanExtra(SMSProvider.decodeString(""), false);
        showNotice = intent.getBooleanExtra(AppInfo2.decodeString(""), true);
        showWarning = intent.getBooleanExtra(SMSProvider.decodeString(""), true);
        showUpdateCheck = intent.getBooleanExtra(AppInfo2.decodeString(""), true);
        scanEnabled = intent.getBooleanExtra(SMSProvider.decodeString(""), true);
        checkSuFile = intent.getIntExtra(AppInfo2.decodeString(""), 0);
        runScanFlag = intent.getBooleanExtra(SMSProvider.decodeString(""), false);
        finishOnDone = intent.getBooleanExtra(AppInfo2.decodeString(""), false);
        runFromUpdate = intent.getBooleanExtra(SMSProvider.decodeString(""), false);
        showSummary = intent.getBooleanExtra(AppInfo2.decodeString(""), true);
        showStartMessage = intent.getBooleanExtra(SMSProvider.decodeString(""), false);
        showRootingAlert = intent.getBooleanExtra(AppInfo2.decodeString(""), false);
        showRootingPrompt = intent.getBooleanExtra(SMSProvider.decodeString(""), false);
        showRootCheck = intent.getBooleanExtra(AppInfo2.decodeString(""), false);
        // getStringExtra returns null when the extra is missing; only extraPackage is normalised
        // afterwards, while extraPath, extraMessage, extraText and updatePath can stay null.
        extraPackage = intent.getStringExtra(SMSProvider.decodeString(""));
        showResultLog = intent.getBooleanExtra(AppInfo2.decodeString(""), true);
        showDetails = intent.getBooleanExtra(SMSProvider.decodeString(""), true);
        showToastFlag = intent.getBooleanExtra(AppInfo2.decodeString(""), true);
        showToast = intent.getBooleanExtra(SMSProvider.decodeString(""), true);
        showWarningFlag = intent.getBooleanExtra(AppInfo2.decodeString(""), true);
        dualEngine = intent.getBooleanExtra(SMSProvider.decodeString(""), false);
        showDualResult = intent.getBooleanExtra(AppInfo2.decodeString(""), false);
        showExit = intent.getBooleanExtra(SMSProvider.decodeString(""), true);
        showRunMode = intent.getBooleanExtra(AppInfo2.decodeString(""), false);
        extraPath = intent.getStringExtra(SMSProvider.decodeString(""));
        showScanLog = intent.getBooleanExtra(AppInfo2.decodeString(""), false);
        extraMessage = intent.getStringExtra(SMSProvider.decodeString(""));
        rootingFlag = intent.getBooleanExtra(AppInfo2.decodeString(""), false);
        runFullScan = intent.getBooleanExtra(AppInfo2.decodeString(""), true);
        extraText = intent.getStringExtra(SMSProvider.decodeString(""));
        scanLevel = intent.getIntExtra(AppInfo2.decodeString(""), 1);
        scanOption = intent.getIntExtra(SMSProvider.decodeString(""), 1);
        rootingDelayExit = intent.getIntExtra(AppInfo2.decodeString(""), 0);
        rmControlEnabledParam = intent.getBooleanExtra(
                SMSProvider.decodeString(""), false);
        updatePath = intent.getStringExtra(AppInfo2.decodeString(""));
        // setUpdatePath is called only when the extra was supplied.
        if (updatePath != null) {
            updater.setUpdatePath(updatePath);
        }
        Context context = this.getApplicationContext();
        boolean useLibraryDir = SmartMedic.useLibraryDir(getApplicationContext());
        // the dual engine is switched off when this check holds
        boolean disableDualEngine;
        // Depending on useLibraryDir, the dual engine is disabled either by a file existing in the
        // native library directory or by asking SmartMedic.
        if (useLibraryDir) {
            String libDir = Util.getNativeLibraryDir(context);
            disableDualEngine = new File(libDir + SMSProvider.decodeString("")).exists();
        } else {
            disableDualEngine = SmartMedic.isDualEngineDisabled(getApplicationContext());
        }
        // Turning off dualEngine and showUpdateCheck here happens before they are logged and
        // before Global.bDualEngine is set, so a disabled device never enables the global flag in
        // this pass.
        if (disableDualEngine) {
            dualEngine = false;
            showUpdateCheck = false;
            VLog.log(logTag,
                    AppInfo2.decodeString(""));
        }
        // When dualEngine, showDualResult and runFullScan are all true, the full scan is kept and
        // the dual result display is dropped.
        if (dualEngine && showDualResult && runFullScan) {
            runFullScan = true;
            showDualResult = false;
        }
        // Global.bDualEngine is only ever set to true here, never cleared, so it stays true for
        // the rest of the process once any launch enables it.
        if (dualEngine) {
            Global.bDualEngine = true;
        }
        hideButton = intent.getBooleanExtra(SMSProvider.decodeString(""), false);
        // These two options are copied into Global so that code outside this activity can read
        // them.
        Global.bShowToast = showToast;
        Global.bShowWarning = showWarningFlag;
        VLog.log(logTag, AppInfo2.decodeString("") + showNotice);
        VLog.log(logTag, SMSProvider.decodeString("") + showWarning);
        VLog.log(logTag, AppInfo2.decodeString("") + showUpdateCheck);
        VLog.log(logTag, SMSProvider.decodeString("") + scanEnabled);
        VLog.log(logTag, AppInfo2.decodeString("") + checkSuFile);
        VLog.log(logTag, SMSProvider.decodeString("") + runScanFlag);
        VLog.log(logTag, AppInfo2.decodeString("") + finishOnDone);
        VLog.log(logTag, SMSProvider.decodeString("") + runFromUpdate);
        VLog.log(logTag, AppInfo2.decodeString("") + showSummary);
        VLog.log(logTag, SMSProvider.decodeString("") + showStartMessage);
        VLog.log(logTag, AppInfo2.decodeString("") + showResultLog);
        VLog.log(logTag, SMSProvider.decodeString("") + showDetails);
        VLog.log(logTag, AppInfo2.decodeString("") + showToastFlag);
        VLog.log(logTag, SMSProvider.decodeString("") + showToast);
        VLog.log(logTag, AppInfo2.decodeString("") + showWarningFlag);
        VLog.log(logTag, SMSProvider.decodeString("") + showRunMode);
        VLog.log(logTag, AppInfo2.decodeString("") + extraPath);
        VLog.log(logTag, SMSProvider.decodeString("") + dualEngine);
        VLog.log(logTag, AppInfo2.decodeString("") + showDualResult);
        VLog.log(logTag, SMSProvider.decodeString("") + runFullScan);
        VLog.log(logTag, AppInfo2.decodeString("") + showDebugLog);
        // After this, extraPackage is never null, so startResultLog always passes a string for it.
        if (extraPackage == null || extraPackage.equals("")) {
            extraPackage = "";
        }
        // 8 is View.GONE, so the hidden button also takes no layout space.
        if (hideButton) {
            scanButton.setVisibility(8);
        }
        // If scanning is enabled but no root handling mode was chosen, prompt mode is used. This
        // means runScan always runs the root check whenever scanEnabled is true.
        if (scanEnabled && !showRootingAlert && !showRootingPrompt && !showRootCheck) {
            showRootingPrompt = true;
        }
        updateLabels();
        if (runFromUpdate) {
            scanPath = "";
        } else {
            scanPath = "";
        }
        vListKey = intent.getStringExtra(SMSProvider.decodeString(""));
        scanMode = intent.getStringExtra(AppInfo2.decodeString(""));
        // With a non-empty scanMode, the activity only records a list entry (when vListKey is not
        // yet stored) and sends message 97. It returns before the progress wheel is found and
        // without starting a scan thread.
        if (scanMode != null && !"".equals(scanMode)) {
            String result = "";
            if (!dbManager.checkVList(vListKey)) {
                dbManager.insertVList(result, vListKey, scanMode, SMSProvider.decodeString(""));
            }
            uiHandler.sendEmptyMessage(97);
            return;
        }
        progressWheel = (ProgressWheel) findViewById(ScanActivity.this.getResourceId(
                AppInfo2.decodeString(""), SMSProvider.decodeString("")));
        progressWheel.setText(AppInfo2.decodeString(""));
        // Only one scan may run at a time: if either CommonUtil flag is already set, a toast is
        // shown and the activity finishes with code 1000 instead of starting a thread.
        if (!CommonUtil.isRunFromScanActivity
                && !CommonUtil.isRunFromBackgroundScanActivity) {
            Thread scanThread = new ScanThread(this);
            scanThread.start();
        } else {
            Toast.makeText(
                    this,
                    getString(getResourceId(SMSProvider.decodeString(""),
                            AppInfo2.decodeString(""))),
                    Toast.LENGTH_SHORT).show();
            setResult(1000);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Global.debug) {
            Log.d(logTag, SMSProvider.decodeString("") + resultCode);
        }
        if (Global.debug) {
            Log.d(logTag, AppInfo2.decodeString("") + requestCode);
        }
        // Only the result log request is handled: its result code becomes this activity's result
        // and the activity closes, so the caller sees what ResultLogActivity returned.
        switch (requestCode) {
            case ScanActivity.REQUEST_RESULT_LOG:
                setResult(resultCode);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the given map in place and returns the same map, using the package name stored in it:
     * first the APK source path, then the APK size in bytes taken from the file channel, then the
     * app label.
     */
    Map loadBaseInfo(Map map) {
        String pkgName = (String) map.get(SMSProvider.decodeString(""));
        // Any failure, such as an unknown or null package name, is only printed, and the map keeps
        // whatever was added before it; if the APK cannot be opened, only the source path has been
        // added.
        try {
            ApplicationInfo ai = getPackageManager().getPackageInfo(pkgName, 0).applicationInfo;
            map.put(AppInfo2.decodeString(""), ai.sourceDir);
            FileInputStream apkStream = new FileInputStream(ai.sourceDir);
            try {
                map.put(SMSProvider.decodeString(""),
                        String.valueOf(apkStream.getChannel().size()));
            } finally {
                // The stream is closed in finally, so it is released even when reading the size
                // throws.
                apkStream.close();
            }
            map.put(AppInfo2.decodeString(""), ai.loadLabel(getPackageManager()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    protected void onDestroy() {
        // Each dialog is dismissed only if it was ever created, and the shared database is closed
        // before the superclass teardown.
        AlertDialog ad = alertDialog;
        AlertDialog ad2 = null;
        if (ad != ad2) {
            alertDialog.dismiss();
        }
        ProgressDialog pd = progressDialog;
        ProgressDialog pd2 = null;
        if (pd != pd2) {
            progressDialog.dismiss();
        }
        Dialog d = progressDialogBase;
        Dialog d2 = null;
        if (d != d2) {
            progressDialogBase.dismiss();
        }
        DBManager mdb = dbManager;
        DBManager mdb2 = null;
        if (mdb != mdb2) {
            dbManager.closeDatabase();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (Global.debug) {
            Log.d("", SMSProvider.decodeString(""));
        }
        super.onPause();
        // Passing 0 for both animations removes the transition when the activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    /**
     * Called from onCreate only when Global.debug is set; it logs and toasts the screen size in
     * pixels.
     */
    void DeviceInfo() {
        DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        if (Global.debug) {
            Log.d(AppInfo2.decodeString(""), SMSProvider.decodeString("")
                    + screenWidth + AppInfo2.decodeString("") + screenHeight);
        }
        int width = screenWidth;
        int height = screenHeight;
        if (Global.debug) {
            Toast.makeText(getBaseContext(), SMSProvider.decodeString("") + width
                    + AppInfo2.decodeString("") + height, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens ResultLogActivity with the flag, the package and the showResultLog option; its answer
     * comes back through onActivityResult, which then closes this activity.
     */
    final void startResultLog(boolean flag) {
        if (Global.debug) {
            Log.d(logTag, AppInfo2.decodeString(""));
        }
        Intent intent = new Intent(this, ResultLogActivity.class);
        intent.putExtra(SMSProvider.decodeString(""), flag);
        intent.putExtra(AppInfo2.decodeString(""), extraPackage);
        intent.putExtra(SMSProvider.decodeString(""), showResultLog);
        startActivityForResult(intent, REQUEST_RESULT_LOG);
    }

    @Override
    protected void onRestart() {
        if (Global.debug) {
            Log.d("", AppInfo2.decodeString(""));
        }
        super.onRestart();
    }

    /**
     * super.onBackPressed is never called, so the back key does nothing here apart from the debug
     * log.
     */
    @Override
    public void onBackPressed() {
        if (Global.debug) {
            Log.d(logTag, SMSProvider.decodeString(""));
        }
    }

    @Override
    protected void onStart() {
        if (Global.debug) {
            Log.d("", AppInfo2.decodeString(""));
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (Global.debug) {
            Log.d("", SMSProvider.decodeString(""));
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (Global.debug) {
            Log.d(logTag, SMSProvider.decodeString(""));
        }
        super.onStop();
    }

    /**
     * A new scanner is created on every call. On API 19 and above, when the intent enabled that
     * parameter, a true result from either ManagerController check sends message 200 and ends the
     * run before any scanning setup.
     */
    final void runScan() {
        scanner = new SmartMedicScannerImpl(this);
        if (Build.VERSION.SDK_INT >= 19 && rmControlEnabledParam) {
            if (ManagerController.CheckRmControl(this)) {
                VLog.log(logTag, SMSProvider.decodeString(""));
                uiHandler.sendEmptyMessage(200);
                return;
            } else if (ManagerController.CheckMir(this)) {
                VLog.log(logTag, AppInfo2.decodeString(""));
                uiHandler.sendEmptyMessage(200);
                return;
            }
        }
        // The listener and scan path are set before the integrity check; if the check fails,
        // message 92 is sent and no scan starts.
        scanner.setScanListener(new ScanResultListener(this));
        scanner.setScanPath(scanPath);
        VLog.log(logTag, SMSProvider.decodeString(""));
        if (!Util.verifyIntegrity(
                getApplicationContext(), true)) {
            uiHandler.sendEmptyMessage(92);
            return;
        }
        // scanState goes back to idle before the root check, so the wait loop below cannot pass
        // because of a state left over from an earlier run.
        scanState = stateIdle;
        if (scanEnabled
                && (showRootingAlert || showRootingPrompt || showRootCheck)) {
            if (showStartMessage) {
                uiHandler.sendEmptyMessage(15);
            }
            // checkRooting fills this two-slot array; only slot 0 is read afterwards, as a path to
            // resolve into an app name.
            String rootingInfoRef[] = new String[2];
            // These static native settings come from the intent and are set before checkRooting so
            // the check uses them.
            SmartMedicJni.checkSUFile = checkSuFile;
            SmartMedicJni.rooting_DelayExit = rootingDelayExit;
            String rootCheckResult = scanner.checkRooting(showDetails, rootingInfoRef);
            
            // When Global.checkRootProcess is false, one specific result value is replaced by
            // another before it is interpreted.
            if(!Global.checkRootProcess) {
                if (AppInfo2.decodeString("").equals(rootCheckResult)) {
                rootCheckResult = SMSProvider.decodeString("");
                }
            }
            
            // For one result value, slot 0 is resolved to an installed app name. If it resolves to
            // null, the result is changed again, and if slot 0 is null the name becomes empty.
            if (AppInfo2.decodeString("").equals(rootCheckResult)) {
                rootingAppName = rootingInfoRef[0];
                if (Global.debug) {
                    Log.d(logTag, SMSProvider.decodeString("") + rootingInfoRef[0]);
                }
                String rootingAppPath = rootingAppName;
                if (rootingAppPath != null && rootingAppPath != "") {
                    rootingAppName = CommonUtil.findRootingAppName(this, rootingAppPath);
                    if (rootingAppName == null) {
                        rootCheckResult = AppInfo2.decodeString("");
                    }
                } else {
                    rootingAppName = "";
                }
            }
            // parseInt throws NumberFormatException if the result is not numeric, and nothing in
            // this method catches it.
            int status = Integer.parseInt(rootCheckResult);
            // A positive status picks a message. A status of 3 sends 94 and 4 sends 93, and both
            // return. Any other positive status sends 98 and returns in alert mode; in prompt or
            // check mode it sends 96 or 95 and falls through to the wait loop with scanState still
            // idle. A zero or negative status goes straight to running.
            if (status > 0) {
                if (Integer.parseInt(rootCheckResult) == 3) {
                    uiHandler.sendEmptyMessage(94);
                    return;
                } else if (Integer.parseInt(rootCheckResult) == 4) {
                    uiHandler.sendEmptyMessage(93);
                    return;
                } else if (showRootingAlert) {
                    uiHandler.sendEmptyMessage(98);
                    return;
                } else if (showRootingPrompt) {
                    uiHandler.sendEmptyMessage(96);
                } else if (showRootCheck) {
                    uiHandler.sendEmptyMessage(95);
                }
            } else {
                scanState = stateRunning;
            }
        } else {
            scanState = stateRunning;
        }
        // wait until scanState leaves stateIdle
        while (true) {
            if (!(scanState == stateIdle)) break;
            try {
                Thread.sleep(1000);
            } catch (Exception ignored) {
            }
        }
        VLog.log(logTag, SMSProvider.decodeString(""));
        if (scanState == stateDone) {
            return;
        }
        boolean scanFlag;
        // scanFlag is true when runScanFlag or finishOnDone is true. Message 5 is sent only when
        // both are false; for example runScanFlag=false and finishOnDone=false gives
        // scanFlag=false and sends 5.
        if (!runScanFlag) {
            scanFlag = finishOnDone;
        } else {
            scanFlag = true;
        }
        if (!scanFlag) {
            uiHandler.sendEmptyMessage(5);
        }
        scanStartTime = System.currentTimeMillis();
        if (Global.debug) {
            Log.d(AppInfo2.decodeString(""), SMSProvider.decodeString("")
                    + scanStartTime);
        }
        // The scanner is started only when runScanFlag is set; otherwise the wait below ends on
        // its first check unless the scanner reports that it is already scanning.
        if (runScanFlag) {
            if (!dualEngine) {
                scanner.startScan();
            } else {
                // The scan option reaches the scanner only in dual engine mode, before either dual
                // start.
                scanner.setScanOption(scanOption);
                if (runFullScan) {
                    scanner.startDualScan();
                    // Sleeps 500 ms per pass and calls continueScan only while the scanner is
                    // scanning and no stop has been requested.
                    while (scanner.isScanning() || stopRequested) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        if (scanner.isScanning() && !stopRequested) {
                            scanner.continueScan();
                        }
                    }
                    System.currentTimeMillis();
                } else {
                    scanner.startDualScan();
                }
            }
        }
        // Every path ends here, polling every 500 ms until the scanner reports it is no longer
        // scanning.
        while (true) {
            boolean progressDone = scanner.isScanning();
            if (!progressDone) break;
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // finishScan is called only when the intent asked to finish when done.
        if (finishOnDone) {
            scanner.finishScan();
        }
    }

    /**
     * The whole update sequence runs while holding CommonUtil.checkRootLock, which is released at
     * the end of the method.
     */
    final void checkUpdates() {
        CommonUtil.checkRootLock.lock();
        VLog.log(logTag, AppInfo2.decodeString(""));
        // Messages 10 and 11 bracket each update step. The dual engine step sends its own pair,
        // while steps A and B each send 11 after finishing, even when the network was unavailable
        // and only a stack trace was printed.
        if (showNotice && updateAvailable) {
            uiHandler.sendEmptyMessage(10);
        }
        updater.setHandler(uiHandler);
        if (dualEngine) {
            uiHandler.sendEmptyMessage(10);
            updater.updateDualEngine();
            uiHandler.sendEmptyMessage(11);
        }
        if (runUpdateA) {
            try {
                updater.updatePattern();
            } catch (NetworkNotAvailableException ex) {
                ex.printStackTrace();
            }
            uiHandler.sendEmptyMessage(11);
        }
        if (runUpdateB) {
            try {
                updater.updateEngine();
            } catch (NetworkNotAvailableException ex) {
                ex.printStackTrace();
            }
            uiHandler.sendEmptyMessage(11);
        }
        if (showNotice && updateAvailable) {
            uiHandler.sendEmptyMessage(11);
        }
        // Messages 13 and 9 are sent only when no update was available and notices are shown, each
        // depending on its own option and on Util.getStatusCode differing from a given value; any
        // exception here is only printed.
        try {
            if (!updateAvailable && showNotice && showWarning
                    && !Util.getStatusCode().equals(SMSProvider.decodeString(""))) {
                uiHandler.sendEmptyMessage(13);
            }
            if (!updateAvailable && showNotice && showUpdateCheck
                    && !Util.getStatusCode().equals(AppInfo2.decodeString(""))) {
                uiHandler.sendEmptyMessage(9);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CommonUtil.checkRootLock.unlock();
        VLog.log(logTag, SMSProvider.decodeString(""));
    }

    /**
     * The flags are set before anything else so that the worker's dual scan loop stops calling
     * continueScan. The scanner is stopped only if it exists and scannerRunning is true.
     */
    final void showCancelDialog() {
        cancelled = true;
        stopRequested = true;
        if (Global.debug) {
            Log.d(logTag, AppInfo2.decodeString(""));
        }
        if (scanner != null && scannerRunning) {
            if (Global.debug) {
                Log.d(logTag, SMSProvider.decodeString("") + scanner);
            }
            if (Global.debug) {
                Log.d(logTag, AppInfo2.decodeString("") + scannerRunning);
            }
            scanner.stopScan();
        }
        // The dialog cannot be dismissed with back or an outside touch, so only its two buttons
        // close it. It is stored in alertDialog so onDestroy can dismiss it.
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(
                        getString(getResourceId(SMSProvider.decodeString(""),
                                AppInfo2.decodeString(""))))
                .setMessage(
                        getString(getResourceId(SMSProvider.decodeString(""),
                                AppInfo2.decodeString(""))))
                .setCancelable(false)
                .setPositiveButton(
                        getString(getResourceId(SMSProvider.decodeString(""),
                                AppInfo2.decodeString(""))),
                        new PositiveDialogListener(this))
                .setNegativeButton(
                        getString(getResourceId(SMSProvider.decodeString(""),
                                AppInfo2.decodeString(""))),
                        new NegativeButtonListener(this)).create();
        // Showing a dialog on a finishing activity is skipped.
        if (!isFinishing() && alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Sets the layout for the new orientation and looks up every view again, because the old
     * references belong to the replaced layout. updateLabels is not called here, so the new views
     * show the text from the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch(newConfig.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            setContentView(ScanActivity.this.getResourceId(SMSProvider.decodeString(""), AppInfo2.decodeString("")));
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
            setContentView(ScanActivity.this.getResourceId(SMSProvider.decodeString(""),
                    AppInfo2.decodeString("")));
            break;
        default:
            break;
        }
        if (Global.debug) {
            Log.d(logTag, SMSProvider.decodeString("") + hideButton);
        }
        messageTextView = (TextView) findViewById(ScanActivity.this.getResourceId(
                AppInfo2.decodeString(""), SMSProvider.decodeString("")));
        titleTextView = (TextView) findViewById(ScanActivity.this.getResourceId(
                AppInfo2.decodeString(""), SMSProvider.decodeString("")));
        resultTextView = (TextView) findViewById(ScanActivity.this.getResourceId(
                AppInfo2.decodeString(""), SMSProvider.decodeString("")));
        statusTextView = (TextView) findViewById(ScanActivity.this.getResourceId(
                AppInfo2.decodeString(""), SMSProvider.decodeString("")));
        scanButton = (Button) findViewById(ScanActivity.this.getResourceId(
                AppInfo2.decodeString(""), SMSProvider.decodeString("")));
        // The new button is put back into the same disabled state as in onCreate and hidden again
        // if requested.
        scanButton.setEnabled(false);
        scanButton.setFocusable(false);
        scanButton.setClickable(false);
        scanButton.setSoundEffectsEnabled(false);
        scanButton.setOnClickListener(new ScanActivityClickListener(this));
        if (hideButton) {
            scanButton.setVisibility(8);
        }
    }


      /**
       * Loads a classpath resource relative to the given class, using a fixed prefix plus path,
       * and wraps the stream as a bitmap drawable.
       */
      public static Drawable loadDrawable(Class cx, String path) {
        InputStream stream = cx.getResourceAsStream(AppInfo2.decodeString("") + path);
        return new BitmapDrawable(stream);
      }
     
      /**
       * Looks up the wheel again on each call, so it still works after a layout change; like any
       * view update, it has to run on the UI thread.
       */
      public void progressMaxTerm(){
      
          progressWheel = (ProgressWheel)findViewById(this.getResourceId(AppInfo2.decodeString(""),SMSProvider.decodeString("")));
                    
              int iProgressBar = progressValue; 
              int iProgressBarMax = progressMax;
              
              // Float division gives a fraction of a full circle and a truncated percentage. For
              // example, 25 of 100 gives 90.0 degrees and 25, and 1 of 3 gives 120.0 degrees and
              // 33. With a max of 0, 5 of 0 gives Infinity and a percentage of Integer.MAX_VALUE,
              // while 0 of 0 gives NaN and 0.
              float fProgressBar =  (float) ((iProgressBar / (float)iProgressBarMax) * 360);
              int fProgressNum = (int)((iProgressBar / (float)iProgressBarMax) * 100);
              
              
              if(Global.debug){
                  Log.d(logTag,  fProgressNum + AppInfo2.decodeString(""));
                  Log.d(logTag,  (float) iProgressBar + SMSProvider.decodeString(""));
                  Log.d(logTag,  (float) iProgressBarMax + AppInfo2.decodeString(""));  
              }
          
              progressWheel.setProgress(fProgressBar);
              progressWheel.setText(fProgressNum + SMSProvider.decodeString(""));
      }
     
      /**
       * Takes the type first and the name second, but getIdentifier expects name first. It looks
       * the resource up in this app's package and returns 0 when nothing matches.
       */
      public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName()); 
    }
}
