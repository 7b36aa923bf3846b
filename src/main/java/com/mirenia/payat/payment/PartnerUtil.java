/*
 * Keeps process-wide static state for a payment started by another app and sends that app the
 * result as a broadcast. A caller marks the session with setPartner() and setSenderIntent() and
 * records a successful outcome with setLastSuccess(). returnPaymentResult() then builds the reply
 * from the given map, the stored success or a cancellation, and copies the sender's extras onto
 * it. By default it also clears the partner flag and calls InAppUtil.exit(). A sent-flag and a
 * success counter decide whether repeat calls broadcast again.
 */
package com.mirenia.payat.payment;

import android.app.Activity;
import android.content.Intent;

import com.mirenia.util.CustomLog;
import com.mirenia.util.InAppUtil;

import java.util.HashMap;

public class PartnerUtil {

    /**
     * Counts result deliveries made while the stored success has code 200. setLastSuccess with a
     * non-null map resets it to 0.
     */
    public static int SUCCESS_CALL_TIMES = 0;

    /**
     * 방화벽임
     */
    private static boolean sentBroadcastingMessage = false;

    public static void setProcessActivity(Activity act) {
    }

    private static HashMap<String, Object> lastSuccessData;

    /**
     * 실행된 부모 intent 정보
     *
     * @param senderIntent
     */
    public static void setSenderIntent(Intent senderIntent) {
        PartnerUtil.senderIntent = senderIntent;
    }

    /**
     * 실행된 부모 intent
     */
    private static Intent senderIntent = null;


    public static Intent getSenderIntent() {
        return senderIntent;
    }

    public static boolean isPartner() {
        return isPartner;
    }

    public static void setPartner() {
        PartnerUtil.isPartner = true;
    }

    public static void unsetPartner() {
        PartnerUtil.isPartner = false;
    }

    private static boolean isPartner = false;

    /**
     * Passing null clears the stored success but leaves the counter untouched.
     */
    public static void setLastSuccess(HashMap<String, Object> lastSuccessData) {
        if (lastSuccessData != null)
            PartnerUtil.SUCCESS_CALL_TIMES = 0;

        PartnerUtil.lastSuccessData = lastSuccessData;
    }


    public static HashMap<String, Object> getLastSuccess() {
        return lastSuccessData;
    }

    /**
     * Returns true only in partner mode with a stored success, after sending that success and
     * exiting through the three-argument overload.
     */
    public static boolean exitIfSucceeded(Activity act) {
        if (isPartner()) {
            if (lastSuccessData != null) {
                returnPaymentResult(act, lastSuccessData);
                return true;
            }
        }
        return false;
    }

    public static void returnPaymentResult(Activity act, HashMap<String, Object> res) {
        returnPaymentResult(act, res, true);
    }

    /**
     * 결과 전달
     *
     * @param act
     * @param res
     * @param exit
     */
    public static void returnPaymentResult(Activity act, HashMap<String, Object> res, boolean exit) {
        if (!isPartner()) {
            CustomLog.x("IS NOT PARTNER CALLED");
            return;
        }

        // The reply falls back in order: the given map, then the stored success, then a code 400
        // cancellation map.
        if (null == res) {
            if (lastSuccessData != null)
                res = lastSuccessData;
        }

        if (res == null) {
            res = new HashMap<String, Object>();
            res.put("code", 400);
            res.put("message", "진행이 취소되었습니다");
            res.put("data", "진행이 취소되었습니다");
        }

        boolean is200 = false;

        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The sender's original extras travel back with the result. payment_result is added after
        // them, so it overwrites any extra of that name.
        if (senderIntent != null && senderIntent.getExtras() != null) {
            intent.putExtras(senderIntent.getExtras());
            CustomLog.x("SENDERITNENT");
        }

        intent.putExtra("payment_result", res);
        // Only the calling app gets the result, when it has named its package.
        intent.setPackage(InAppUtil.senderPackageName);

        // The success check looks at the stored success, not at res. Its code may be held as an
        // Integer or as a String, so the cast is tried first and a parse is tried if the cast
        // throws. A missing code fails both checks and leaves is200 false.
        if (lastSuccessData != null) {
            try {
                CustomLog.x("CALLED lastSuccessData :   " + lastSuccessData);
                try {
                    if (((Integer) lastSuccessData.get("code") == 200)) {
                        SUCCESS_CALL_TIMES++;
                        is200 = true;
                    }
                } catch (Exception e) {
                }

                if (!is200) {
                    try {
                        if (Integer.parseInt((String) lastSuccessData.get("code")) == 200) {
                            SUCCESS_CALL_TIMES++;
                            is200 = true;
                        }
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e) {
                CustomLog.x(e.getMessage(), e);
            }
        }

        // Example: after setLastSuccess with code 200, the first call raises the counter to 1 and
        // broadcasts, and a second call raises it to 2 and is skipped. Once anything has been
        // sent, any call without a 200 success is skipped too.
        if (sentBroadcastingMessage && (!is200 || SUCCESS_CALL_TIMES > 1)) {
            CustomLog.x("INGORING.......!!!! " + intent);
        } else {
            act.sendBroadcast(intent);
            sentBroadcastingMessage = true;
            CustomLog.x("BROAD CASTING TO SENDER1 " + intent);
            CustomLog.x("BROAD CASTING TO SENDER2 " + intent.getExtras());
        }

        // Partner mode is cleared before InAppUtil.exit(), so later calls log and return early
        // until setPartner() runs again.
        if (exit) {
            CustomLog.x("Sent BroadCast And Exit ");
            PartnerUtil.unsetPartner();
            InAppUtil.exit();
        }
    }
}
