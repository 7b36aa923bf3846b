package com.mirenia.ktc;

/**
 * Steps of the reader session that ICZepeReader reports: each gives success and a message.
 */
public interface ICEventObserver {
    public void onGetSystemInfo(boolean success, String msg);
    public void onMutualAuth(boolean success, String msg);
    public void onIntegrityCheck(boolean success, String msg);
    public void onKeySync(boolean success, String msg);
    public void onKeyDownload(boolean success, String msg);
    public void onICBegin(boolean success, String msg, int code);
    public void onICEnd(boolean success, String msg);
    public void onFallbackBegin(boolean success, String msg);
    public void onFallbackEnd(boolean success, String msg);
    public void onBattery(boolean success, String msg);
}
