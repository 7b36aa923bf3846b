/*
 * Scans the installed apps. scan collects each package's APK path, reports the total, checks each
 * APK with jni.checkFile, then reports onStep. In a dual scan it then queues the same APKs to the
 * Bitdefender worker one at a time, and the worker's results come back through
 * secondEngineListener, which maps each path back to its package. The control methods and the scan
 * thread share only the three volatile flags. A listener must be set before any scan starts,
 * because scan calls it without checking for null.
 */
package com.solrelia.smartmedic.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bitdefender.antimalware.BDAVScanner;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 백신 스캐너: 설치된 앱을 SmartMedic 엔진으로, 이중 엔진 검사면 Bitdefender 엔진으로도 검사해 리스너에 알린다.
 * 검사는 따로 스레드에서 돌고, stopScan 으로 멈추고 continueScan 으로 이어 가며 finishScan 으로 끝낸다.
 */
public final class SmartMedicScannerImpl implements SmartMedicJni.Callback {

    private final Context context;
    private final SmartMedicJni jni;
    private OnScanListener listener;
    private String scanPath = "";
    private int scanOption;
    private int interval;
    /**
     * These three flags are volatile because the caller's thread writes them and the scan thread
     * reads them.
     */
    private volatile boolean scanning;
    private volatile boolean paused;
    private volatile boolean finished;
    // 두번째 엔진이 검사한 파일 -> 패키지
    private final Map<String, String> packages = new HashMap<String, String>();

    public SmartMedicScannerImpl(Activity activity) {
        context = activity.getApplicationContext();
        // Passing this as the callback routes the engine's onEvent and onStatus calls to this
        // scanner.
        jni = new SmartMedicJni(context, this);
    }

    public void setScanListener(OnScanListener listener) {
        this.listener = listener;
    }

    /** 검사 이름 (onStart 의 module) */
    public void setScanPath(String scanPath) {
        this.scanPath = scanPath;
    }

    /** 1 이면 사용자가 설치한 앱만, 아니면 시스템 앱까지 검사한다 */
    public void setScanOption(int scanOption) {
        this.scanOption = scanOption;
    }

    /** 앱 하나를 검사할 때마다 쉬는 시간 (ms) */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /** 루팅 / 위험 앱 검사: "0" 이면 정상, 찾은 앱은 found[0] */
    public String checkRooting(boolean preFlag, String[] found) {
        return jni.checkRootAndReturnPackage(context, preFlag, found);
    }

    public String runScan(boolean preFlag, String[] found) {
        return checkRooting(preFlag, found);
    }

    /** SmartMedic 엔진으로 이 스레드에서 검사한다 */
    public void runScan() {
        // Blocks the caller until onFinish has been reported, because scan runs on this thread.
        begin();
        scan(false);
    }

    public void startScan() {
        start(false);
    }

    public void startDialogScan() {
        startScan();
    }

    public void startDualScan() {
        start(true);
    }

    public void startFullScan() {
        startDualScan();
    }

    public boolean isScanning() {
        return scanning;
    }

    public void stopScan() {
        // Only sets a flag. The scan thread waits in proceed at its next item, so the check
        // already running still completes.
        paused = true;
    }

    public void continueScan() {
        paused = false;
    }

    public void finishScan() {
        finished = true;
        // Clearing paused lets a paused scan thread leave its 100 ms wait loop and see finished.
        paused = false;
    }

    public void release() {
        jni.disableCallbacks();
    }

    /** 엔진이 검사 중에 알리는 위험도 (event) 와 패키지 (message) */
    @Override
    public void onEvent(int event, String message) {
        if (listener != null) {
            listener.onProgress(message, event);
        }
    }

    /** 파일마다의 결과는 검사 순서대로 scan() 이 알린다 */
    @Override
    public void onStatus(int action, String path) {
    }

    private void begin() {
        // Resetting all three flags lets a scanner that was stopped with finishScan be started
        // again.
        scanning = true;
        paused = false;
        finished = false;
    }

    private void start(final boolean dual) {
        begin();
        new Thread() {
            @Override
            public void run() {
                scan(dual);
            }
        }.start();
    }

    private void scan(boolean dual) {
        Map<String, String> targets = new LinkedHashMap<String, String>();
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            // scanOption 1 skips apps with FLAG_SYSTEM. Any other value keeps every installed app.
            if (scanOption != 1 || (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                targets.put(app.packageName, app.sourceDir);
            }
        }
        // Each app is reported once per engine, so the total doubles: 30 apps give 60 in a dual
        // scan.
        listener.onStart(scanPath, dual ? 2 * targets.size() : targets.size());
        for (Map.Entry<String, String> target : targets.entrySet()) {
            if (!proceed()) {
                break;
            }
            listener.onItemFound(target.getKey(), jni.checkFile(target.getValue()));
        }
        // The step reports false if finishScan or an interrupt ended the first pass.
        listener.onStep(!finished);
        if (dual && !finished) {
            scanSecondEngine(targets);
        }
        listener.onFinish(jni.lastDbLog());
        // The scanning flag is cleared only after onFinish, so isScanning stays true while the
        // final log is handed over.
        scanning = false;
    }

    // Bitdefender 엔진: 라이선스나 엔진 데이터가 없으면 검사하지 않는다
    private void scanSecondEngine(Map<String, String> targets) {
        BDAVScanner engine;
        try {
            // If the SDK cannot be created or its native library fails to load, the second pass is
            // skipped without an onStep, and scan still reports onFinish.
            engine = Util.createBitdefenderSdk(context, Util.resolveDataDir(context), Util.getNativeLibraryDir(context))
                    .createScanner();
        } catch (Exception | UnsatisfiedLinkError e) {
            VLog.log(null, e.toString());
            return;
        }
        BDScanThread thread = new BDScanThread();
        thread.start();
        int threatId = 0;
        for (Map.Entry<String, String> target : targets.entrySet()) {
            if (!proceed()) {
                break;
            }
            // This records the package for each APK path so that onScanResult can name the
            // package.
            packages.put(target.getValue(), target.getKey());
            thread.enqueue(target.getValue(), engine, target.getKey(), threatId++, secondEngineListener);
            // Polls every 50 ms until the worker's queue is empty, so only one APK is pending at a
            // time. The wait stops early once finished is set.
            while (thread.pendingCount() > 0 && pause(50)) {
            }
        }
        // Clears the worker's running flag once the loop ends, whether the loop finished or was
        // cut short.
        thread.running = false;
        listener.onStep(!finished);
    }

    private final OnScanListener secondEngineListener = new OnScanListener() {
        public void onStep(boolean success) {
        }

        public void onStart(String module, int total) {
        }

        public void onProgress(String packageName, float percent) {
        }

        public void onItemFound(String packageName, String itemName) {
        }

        public void onFinish(String result) {
        }

        @Override
        public void onScanResult(String path, String result) {
            // A path that was never queued gives a null package name here.
            listener.onItemFound(packages.get(path), result);
        }
    };

    // 쉬는 시간을 두고, 멈춰 있으면 이어 갈 때까지 기다린다. 끝내야 하면 false
    private boolean proceed() {
        // Sleeps the interval before each app, then waits in 100 ms steps while paused. It returns
        // false as soon as finished is set.
        boolean go = pause(interval);
        while (go && paused) {
            go = pause(100);
        }
        return go;
    }

    private boolean pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is treated as a request to finish the scan.
            finished = true;
        }
        return !finished;
    }
}
