/*
 * Worker thread that prepares and starts a ScanActivity scan while holding the static scanLock. It
 * loads update info and may check for and apply updates. If an update was found but the matching
 * part was not applied, it raises runUpdateA or runUpdateB and clears the VList data. It then may
 * post summary messages, calls checkUpdates, clears the update flags and calls runScan before
 * releasing the lock.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;

final class ScanThread extends Thread {
    final ScanActivity activity;

    ScanThread(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateAvailable = false;
        activity.runUpdateA = false;
        activity.runUpdateB = false;

        ScanActivity.scanLock.lock();

        CommonUtil.isRunFromScanActivity = true;

        // Update info comes from extraText when it is set, and otherwise from defaults chosen by
        // scanLevel.
        if (activity.extraText != null)
            activity.updater.loadUpdateInfo(activity.extraText);
        else
            activity.updater.loadDefaultUpdateInfo(activity.scanLevel);

        if (activity.showWarning || activity.showUpdateCheck) {
            try {
                boolean update = activity.updater.checkForUpdate();
                // A failed apply posts message 14, but the update flags are still evaluated
                // afterwards.
                if(!activity.updater.applyUpdate())
                    activity.uiHandler.sendEmptyMessage(14);

                if (update) {
                    if (activity.showWarning && ! activity.updater.isPrimaryApplied())
                        activity.runUpdateA = true;

                    if (activity.showUpdateCheck && ! activity.updater.isSecondaryApplied())
                        activity.runUpdateB = true;
                }

                if (activity.runUpdateA || activity.runUpdateB) {
                    activity.updateAvailable = true;
                    ScanActivity.dbManager.deleteVList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Device info is sent only when an update was pending and rootingFlag is set.
        if (activity.updateAvailable && activity.rootingFlag) {
            CommonUtil.sendDeviceInfo(activity.getApplicationContext(), activity.extraMessage);
        }

        // When showSummary is set, message 12 is posted, then message 11 after a one second pause.
        if (activity.showSummary) {
            activity.uiHandler.sendEmptyMessage(12);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            activity.uiHandler.sendEmptyMessage(11);
        }

        try {
            // An exception from checkUpdates is printed and swallowed, so the flag reset and the
            // scan still run.
            activity.checkUpdates();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reset flags
        activity.updateAvailable = false;
        activity.runUpdateA = false;
        activity.runUpdateB = false;

        // runScan is called while the lock is still held. The lock is released and
        // isRunFromScanActivity is cleared only after runScan returns.
        activity.runScan();

        ScanActivity.scanLock.unlock();

        CommonUtil.isRunFromScanActivity = false;
    }
}
