/*
 * Engine callbacks write straight into BackgroundScanActivity's fields. onStart resets the
 * counters; each onProgress or onItemFound adds one to scanCount and, on a hit, adds one to
 * countValue and a row to the shared result list. onFinish clears scannerActive, posts message 97
 * to the activity's handler, then releases the scanner.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import com.WellaVik.mVaccine.b2b2c.util.ConfigKeys;
import com.solrelia.smartmedic.OnScanListener;

/**
 * Follows the scan of BackgroundScanActivity: counts the apps scanned, keeps each app found in the
 * result list, and shows the result (message 97) when the scan ends.
 */
final class BackgroundScanResultListener implements OnScanListener {
    final BackgroundScanActivity activity;

    BackgroundScanResultListener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStep(boolean success) {
    }

    @Override
    public void onStart(String module, int totalSize) {
        activity.scannerActive = true;
        activity.maxCount = totalSize;
        activity.scanCount = 0;
        activity.countValue = 0;
    }

    @Override
    public void onProgress(String packageName, float percent) {
        activity.targetName = packageName;
        activity.scanCount++;
        // above this score the app counts as found
        if (percent > 41f) {
            found(packageName, "");
        }
    }

    @Override
    public void onItemFound(String packageName, String itemName) {
        activity.targetName = packageName;
        activity.scanCount++;
        // A null name or an empty item name still counts as scanned, but not as found.
        if (packageName != null && itemName != null && itemName.length() > 0) {
            found(packageName, itemName);
        }
    }

    private void found(String packageName, String itemName) {
        activity.countValue++;
        // checkVList keeps one row per package, while countValue still rises on every hit.
        if (!BackgroundScanActivity.dbManager.checkVList(packageName)) {
            BackgroundScanActivity.dbManager.insertVList("", packageName, itemName, ConfigKeys.decodeKey(""));
        }
    }

    @Override
    public void onFinish(String result) {
        activity.scannerActive = false;
        activity.handler.sendEmptyMessage(97);
        activity.scanner.release();
    }
}
