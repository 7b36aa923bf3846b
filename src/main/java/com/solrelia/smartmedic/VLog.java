package com.solrelia.smartmedic;

import android.util.Log;

import com.solrelia.smartmedic.core.Constants;

/**
 * SmartMedic 디버그 로그 (SmartMedic.debug 또는 showDebugLog 가 켜져 있을 때만 남긴다)
 */
public final class VLog {

	public static void log(String tag, String message) {
		if (SmartMedic.debug || SmartMedic.showDebugLog) {
			Log.d(tag == null ? Constants.APP_NAME : tag, String.valueOf(message));
		}
	}
}
