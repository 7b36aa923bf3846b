package com.mirenia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/** Tells whether the connection is fit for a payment: not over a weak Wi-Fi signal. */
public class WiFiSignal {
	/** Signal levels out of 5 below which Wi-Fi is too weak to pay over. */
	private static final int MIN_LEVEL = 2;

	/** False only when the phone is on Wi-Fi and its signal is weak. */
	public static boolean getWiFiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5) >= MIN_LEVEL;
	}
}
