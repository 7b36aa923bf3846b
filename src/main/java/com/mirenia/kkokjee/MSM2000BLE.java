/*
 * Drives a ZepeOldNdk BLE card reader and forwards its callbacks to an MSM2000BLEObserver. start
 * schedules Open 500 ms later on a Handler, stop cancels a still-pending open and closes the
 * reader, and acceptCard requests tag 57 only when the reader is opened and connected. The init
 * listener records the connection state and notifies the observer only when that state changes.
 * The result listener passes card data, battery level and error messages straight through.
 */
package com.mirenia.kkokjee;

import android.app.Activity;
import android.os.Handler;

import com.mirenia.util.CustomLog;

import zp.msm2000ble.pg.library.ZepeConstants;
import zp.msm2000ble.pg.library.ZepeOldNdk;
import zp.msm2000ble.pg.model.Packet;

public class MSM2000BLE {
	public static final int RESULT_OK = 1;
	public static final int REQUEST_CODE = 4514;
	/**
	 * Preference key names for a stored device; this class never reads them itself.
	 */
	public static final String PREF_BLE_NAME = "MSM2000BLE_NAME";
	public static final String PREF_BLE_ADDRESS = "MSM2000BLE_ADDRESS";
	
	private MSM2000BLEObserver obs = null;
	/**
	 * Last state reported by the init listener; it suppresses repeated connected or disconnected
	 * notices.
	 */
	private boolean isConnected = false;
	/**
	 * True once Open has run or the reader was found already connected; only stop clears it.
	 */
	private boolean isOpened = false;
	private Handler openHandler = null;
	/**
	 * Non-null while an open is scheduled but has not yet run; start refuses a second call during
	 * that 500 ms window.
	 */
	private Runnable pendingOpen = null;
	private ZepeOldNdk zptNdk = null;
	private ZepeConstants.CardReaderInitListener mCardReaderInitListener = new ZepeConstants.CardReaderInitListener() {
		
		@Override
		public void onInitReaderState(boolean isConnect) {
			CustomLog.e("BLE STATUS : " + isConnect);
			if(isConnect) {
				if(obs != null && isConnected == false) obs.onConnected();
			} else {
				if(obs != null && isConnected == true) obs.onDisconnected();
			}
			isConnected = isConnect;
		}
	};
	
	private ZepeConstants.CardReaderPGListener mResultListener = new ZepeConstants.CardReaderPGListener() {
		@Override
		public void onCardReaderResult(String result) {
			CustomLog.e("onCardReaderResult : " + (result == null ? "null" : "length=" + result.length()));
			if (obs != null) obs.onCardReading(result);
		}

		@Override
		public void onErrorTimeOut() {
			// READER TIMEOUT
			if (obs != null) obs.onError("리더기가 응답하지 않습니다.");
		}

		@Override
		public void onErrorStateWoking() {
			// READER STATE WORKING ERROR
			if (obs != null) obs.onError("리더기가 다른 작업 중에 있습니다.");
		}

		@Override
		public void onErrorStateStop() {
			// READER STATE STOP NOT READING CARD ERROR
			if (obs != null) obs.onError("리더기가 연결되어 있지 않습니다.");
		}
		
		@Override
		public void onErrorWriteReader() {
			// WRITE ERROR
			if (obs != null) obs.onError("리더기에 데이터를 전송하지 못하였습니다.");
		}

		@Override
		public void onCardReaderPacket(Packet packet) {
			if (packet.getCommonPacket() != null) {
				int batteryLevel = packet.getCommonPacket().getVoltage();
				// Only positive voltages are reported; a missing common packet or a level of zero
				// is ignored.
				if (batteryLevel > 0 && obs != null) obs.onBattery(batteryLevel);
			}
		}

	};
	
	public MSM2000BLE(Activity act, MSM2000BLEObserver notice) {
		this.obs = notice;
		zptNdk = new ZepeOldNdk(act, mCardReaderInitListener, mResultListener);
	}
	public boolean start(final String deviceName, final String deviceAddress) {
		
		// Names or addresses shorter than two characters after trimming, such as " A ", are
		// rejected before anything is scheduled.
		if (deviceName == null || deviceAddress == null || deviceName.trim().length() < 2 || deviceAddress.trim().length() < 2) {
			CustomLog.e("WRONG DEVICE!!! " + deviceName + "/" + deviceAddress);
			return false;
		}
		
		if (isOpened == true || pendingOpen != null) {
			CustomLog.e("ALREADY OPENED !!! " + deviceName + "/" + deviceAddress);
			return false;
		}
		
		// When the library is already connected, the object is marked opened but false is
		// returned, so the return value alone does not separate this case from a rejected call.
		if (zptNdk.isConnected() == true) {
			CustomLog.e("ALREADY CONNECTED !!! " + deviceName + "/" + deviceAddress);
			isOpened = true;
			return false;
		}
		
		// A fresh Handler is made on each accepted call, bound to the calling thread's looper;
		// stop removes the callback through this same Handler.
		openHandler = new Handler();
		pendingOpen = new Runnable() {
			public void run() {
				pendingOpen = null;
				CustomLog.e("OPEN TRY !!! " + deviceName + "/" + deviceAddress);
				zptNdk.Open(deviceName, deviceAddress);
				isOpened = true;
			}
			
		};
		// Open runs 500 ms later, so a true result means only that the open was scheduled.
		openHandler.postDelayed(pendingOpen, 500);
		
		return true;
	}
	
	public void stop() {
		if (pendingOpen != null) {
			openHandler.removeCallbacks(pendingOpen);
			pendingOpen = null;
		}
		// Errors from Close are logged, and isOpened is cleared either way.
		try {
			zptNdk.Close();
		} catch (Exception e) {
			CustomLog.e("ZPTNDK ERROR : " + e.getMessage());
		}
		isOpened = false;
	}
	/**
	 * Returns false without touching the reader unless it is opened and connected. True means only
	 * that the tag 57 request was sent; the card data arrives later through onCardReaderResult.
	 */
	public boolean acceptCard() {
		if (isOpened == false) return false;
		if (zptNdk == null) return false;
		if (zptNdk.isConnected() == false) return false;
		zptNdk.ICC_getTag57();
		return true;
	}
}
