/*
 * Worker thread that runs a background scan for BackgroundScanActivity while holding the
 * activity's static scanLock. It loads update info, may check for and apply an update, and then
 * runs one or two scan passes depending on Global.bBackgroundScan. It reports stages through
 * finishScan with codes 101, 102 and 103. The scanRunning, stopOnExit and pauseOnExit flags are
 * cleared at the start and again on both exit paths, and the lock and the CommonUtil run markers
 * are released both on a failed pass and at normal completion.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.WellaVik.mVaccine.b2b2c.util.TextDecoder;
import com.solrelia.smartmedic.VLog;

final class BackgroundScanThread2 extends Thread {
    final BackgroundScanActivity activity;

    BackgroundScanThread2(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    /**
     * Checks for an update only when notifyResult or keepRunning is set. If an update was found
     * but the primary or secondary part was not applied, it raises stopOnExit or pauseOnExit, and
     * either one sets scanRunning and clears the stored VList entries. An exception is printed and
     * swallowed, so the flags keep whatever was set before it.
     */
    private void updateScanFlags() {
        if (activity.notifyResult || activity.keepRunning) {
            try {
                boolean bVaccineUpdate = activity.updater.checkForUpdate();
                activity.updater.applyUpdate();

                if (bVaccineUpdate) {
                    if (activity.notifyResult && ! activity.updater.isPrimaryApplied()) {
                        activity.stopOnExit = true;
                    }
                    if (activity.keepRunning && ! activity.updater.isSecondaryApplied()) {
                        activity.pauseOnExit = true;
                    }
                }
                if (activity.stopOnExit || activity.pauseOnExit) {
                    activity.scanRunning = true;
                    BackgroundScanActivity.dbManager.deleteVList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Device info is sent only when scanRunning was raised above and rootingFlag is set.
        if (activity.scanRunning && activity.rootingFlag) {
            CommonUtil.sendDeviceInfo(activity.getApplicationContext(), activity.extraText);
        }

    }

    @Override
    public void run() {
        // Start from cleared flags, because updateScanFlags only ever sets them to true and values
        // from an earlier run would otherwise carry over.
        activity.scanRunning = false;
        activity.stopOnExit = false;
        activity.pauseOnExit = false;

        // The lock is held for the whole scan and is released before each of the two return points
        // below.
        BackgroundScanActivity.scanLock.lock();

        CommonUtil.isRun = true;
        CommonUtil.isRunFromBackgroundScanActivity = true;
        // Update info comes from the activity's source when one is given, and otherwise from
        // defaults chosen by startMode.
        if (activity.source != null) {

            activity.updater.loadUpdateInfo(activity.source);
        } else {
            activity.updater.loadDefaultUpdateInfo(activity.startMode);
        }
        // When resultOk is set, message 12 is posted to the UI handler and the thread pauses for
        // one second before scanning.
        if (activity.resultOk) {
            activity.handler.sendEmptyMessage(12);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        // 단말 스캔 실행
            VLog.log(BackgroundScanActivity.TAG, StringDecoder.decode(""));


            // When bBackgroundScan is 0, the update step runs and then a single pass. Any other
            // value runs a pass with true, then the update step, then a pass with false.
            if (Global.bBackgroundScan == 0) {
                updateScanFlags();
                try {
                    activity.finishScan(102);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed pass clears the flags, releases the lock and clears both CommonUtil run
                // markers before returning, so startScanner is not reached.
                boolean success = activity.runScanPass(false);
                VLog.log(BackgroundScanActivity.TAG, TextDecoder.decode("") + success);
                if (!success) {
                    activity.scanRunning = false;
                    activity.stopOnExit = false;
                    activity.pauseOnExit = false;
                    BackgroundScanActivity.scanLock.unlock();
                    CommonUtil.isRunFromBackgroundScanActivity = false;
                    CommonUtil.isRun = false;
                    return;
                }

                VLog.log(BackgroundScanActivity.TAG, StringDecoder.decode(""));
            } else {

                // When finishOnResult is set, the activity gets result 1000 and is finished before
                // the first pass. The thread keeps running after that.
                if (activity.finishOnResult)
                {

                    activity.setResult(1000);
                    activity.finish();

                }

                boolean success = activity.runScanPass(true);
                VLog.log(BackgroundScanActivity.TAG, TextDecoder.decode("") + success);

                // A successful first pass also sets result 1000 and finishes the activity, but the
                // update step and the second pass still run.
                if (success)
                {

                    activity.setResult(1000);
                    activity.finish();

                }

                updateScanFlags();

                try {
                    activity.finishScan(101);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                success = activity.runScanPass(false);

                VLog.log(BackgroundScanActivity.TAG, StringDecoder.decode("") + success);

                if (!success) {
                    activity.scanRunning = false;
                    activity.stopOnExit = false;
                    activity.pauseOnExit = false;
                    BackgroundScanActivity.scanLock.unlock();
                    CommonUtil.isRunFromBackgroundScanActivity = false;
                    CommonUtil.isRun = false;
                    return;
                }

                // After a successful second pass the result is 1000, and stage 103 is reported
                // last.
                activity.setResult(1000);
                activity.finish();

                try {
                    activity.finishScan(103);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            VLog.log(BackgroundScanActivity.TAG, TextDecoder.decode(""));

        // On normal completion the flags are cleared and startScanner is called while the lock is
        // still held. Only then are the lock and the run markers released.
        activity.scanRunning = false;
        activity.stopOnExit = false;
        activity.pauseOnExit = false;
        activity.startScanner();
        VLog.log(BackgroundScanActivity.TAG, StringDecoder.decode(""));
        BackgroundScanActivity.scanLock.unlock();
        CommonUtil.isRunFromBackgroundScanActivity = false;
        CommonUtil.isRun = false;
        VLog.log(BackgroundScanActivity.TAG, TextDecoder.decode(""));
    }
}
