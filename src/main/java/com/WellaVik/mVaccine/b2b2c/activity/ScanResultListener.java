/*
 * Scanner callback for ScanActivity that copies scan progress into the activity's fields and posts
 * UI handler messages to refresh the screen. onStart resets the counters for a module and
 * remembers its name. onProgress and onItemFound each advance progressValue and count detections
 * in scanResultCode. onFinish clears scannerRunning, may post message 97 and releases the scanner.
 * onItemFound records each detection in the VList table and in appInfoMap, and onProgress uses
 * appInfoMap to skip packages already recorded there.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.StringDecoder;
import com.codec.strings.text.Decoder;
import com.solrelia.smartmedic.OnScanListener;
import com.solrelia.smartmedic.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ScanResultListener implements OnScanListener {

    /**
     * Name of the module passed to the latest onStart. onFinish compares it to choose its message,
     * and it is null until onStart has run.
     */
    String currentName;
    final ScanActivity activity;

    ScanResultListener(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStep(boolean success) {
        // Each step only posts message 2, and the success argument is not used.
        activity.uiHandler.sendEmptyMessage(2);
    }


    @Override
    public void onStart(String module, int totalSize) {
        if (Global.debug)
            Log.d(ScanActivity.logTag, StringDecoder.decode("") + module + Decoder.decode("") + totalSize + StringDecoder.decode(""));

        // Every start resets the progress and detection counters, so the counts cover one module
        // rather than the whole scan.
        activity.scannerRunning = true;
        activity.showSettings = false;
        currentName = module;
        activity.progressMax = totalSize;
        activity.progressValue = 0;
        activity.scanResultCode = 0;
        activity.rootingStatus = 0;
        activity.packageName = null;

        // One module name starts fresh detectedItems and appInfoMap and posts message 0. The other
        // keeps the existing items, creating the list only if it is absent, and posts message 1.
        if (module.equals("")) {
            activity.detectedItems = new ArrayList<Map<String, String>>();
            activity.appInfoMap = new HashMap<String, String>();
            activity.uiHandler.sendEmptyMessage(0);

        } else if (module.equals("")) {
            if (activity.detectedItems == null) {
                activity.detectedItems = new ArrayList<Map<String, String>>();
            }
            activity.uiHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onProgress(String packageName, float percent) {
        activity.packageName = packageName;

        activity.progressValue++;

        // Only percentages above 41 count as detections. For example, 41.0 advances progressValue
        // but not scanResultCode, while 41.5 advances both.
        if (percent > 41f) {
            activity.scanResultCode++;

            // A detected package is added to detectedItems only when appInfoMap is null or lacks
            // that package. The whole list is written to file again after each addition.
            if (activity.appInfoMap == null || (activity.appInfoMap != null && !activity.appInfoMap.containsKey(packageName))) {
                Map<String, String> item = new HashMap<String, String>();

                item.put(Decoder.decode(""), "");
                item.put(StringDecoder.decode(""), packageName);
                item.put(Decoder.decode(""), String.valueOf(percent));
                item.put(StringDecoder.decode(""), Decoder.decode(""));

                activity.loadBaseInfo(item);
                activity.detectedItems.add(item);

                CommonUtil.localMapWritetoFile(activity.getApplicationContext(), activity.detectedItems, activity.extraPackage, false);
            }
        }

        activity.uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onItemFound(String packageName, String itemName) {
        activity.packageName = packageName;

        activity.progressValue++;

        // System apps return before itemName is checked, so they still advance progressValue but
        // post no UI message.
        if (CommonUtil.isSystemApp(activity.getApplicationContext().getPackageManager(), packageName)) {
            return;
        }

        // A null item also returns without a UI update. An empty name falls through, is not
        // counted, and still posts message 0.
        if (itemName == null)
            return;

        VLog.log(ScanActivity.logTag, StringDecoder.decode("") + packageName + Decoder.decode("") + itemName + StringDecoder.decode(""));

        if (itemName.length() > 0) {
            activity.scanResultCode++;

            // Item names that contain the marker also increase rootingStatus, and the marker text
            // is stripped from the name before it is stored.
            if (itemName.contains(Decoder.decode(""))) {
                activity.rootingStatus++;
                itemName = itemName.replace(StringDecoder.decode(""), "");
            }

            // A package is inserted into the VList table only once, so repeated finds keep the
            // first stored item name.
            if (!ScanActivity.dbManager.checkVList(packageName)) {
                ScanActivity.dbManager.insertVList("", packageName, itemName, Decoder.decode(""));
            }

            if (activity.appInfoMap == null) {
                activity.appInfoMap = new HashMap<String, String>();
            }

            // Recording the package here makes later onProgress calls skip it.
            activity.appInfoMap.put(packageName, packageName);
        }

        activity.uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onFinish(String result) {
        if (Global.debug)
            Log.d(ScanActivity.logTag, StringDecoder.decode("") + result);

        if (Global.debug)
            Log.d(ScanActivity.logTag, Decoder.decode("") + System.currentTimeMillis());

        activity.scannerRunning = false;

        VLog.log(ScanActivity.logTag, StringDecoder.decode("") + activity.showSettings + Decoder.decode("") + currentName);
        // If showSettings is true at finish, no completion message is posted. Otherwise the
        // finished module's name decides, and for one of the modules finishOnDone suppresses
        // message 97.
        if (!activity.showSettings) {
            if (currentName.equals("")) {
                if (!activity.finishOnDone)
                    activity.uiHandler.sendEmptyMessage(97);
            } else if (currentName.equals("")) {
                activity.uiHandler.sendEmptyMessage(97);
            }
        }

        // The scanner is released at the end of every finish callback, whichever message was
        // posted.
        activity.scanner.release();
    }

}
