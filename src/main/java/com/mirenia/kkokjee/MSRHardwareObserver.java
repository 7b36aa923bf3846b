package com.mirenia.kkokjee;

/**
 * Events of the audio-jack MSR reader. onMSRRead gets the swiped track encrypted with
 * SimpleCrypto and the login time, or "" and an MSRError_ name when the swipe could not be read.
 */
public interface MSRHardwareObserver {
	public void onMSRRead(String data, String key);
	public void onMSRConnected();
	public void onMSRDisconnected();
	public void onMSRreadDataStart();
	public void onMSRFailed(int errorCode);
	public void onMSRTimeout();
}
