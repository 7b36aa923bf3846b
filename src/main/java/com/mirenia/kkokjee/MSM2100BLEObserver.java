package com.mirenia.kkokjee;

/**
 * Callbacks of an MSM2100 BLE reader: the same as those of the audio-jack MSM2100.
 */
public interface MSM2100BLEObserver extends MSM2100Observer {
}
