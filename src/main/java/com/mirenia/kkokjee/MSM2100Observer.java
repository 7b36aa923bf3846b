/*
 * Callback contract through which a card reader reports connection changes, read results with raw
 * bytes, and device status such as battery level, key presses and system information.
 */
package com.mirenia.kkokjee;

import java.util.Hashtable;

public interface MSM2100Observer {
  public void onConnected();
  public void onInitError(String errorMessage);
  public void onDisconnected();
  public void onCardReading(boolean isSuccess, byte[] CardData, String errorMessage);
  public void onBattery(String batteryLevel);
  public void onKeyChange(boolean isUp, String keyString);
  public void onReadyToRead();
  public void onSystemInfo(Hashtable<String, String> info);
}
