package com.mirenia.kkokjee;

/**
 * Callbacks of MSM2000BLE. onCardReading gets track 2 without its sentinels and onBattery the
 * reader's voltage.
 */
public interface MSM2000BLEObserver {
	public void onConnected();
	public void onDisconnected();
	public void onCardReading(String track2);
	public void onError(String message);
	public void onBattery(int level);
}
