package com.mirenia.kkokjee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.mirenia.util.CustomLog;
import com.mirenia.util.SimpleCrypto;

import zp.cardreader.libmsm.Constants;
import zp.cardreader.libmsm.LibSmartReader;
import zp.cardreader.libmsm.LibVariable;
import zp.msm2000ble.pg.library.ble.BluetoothReceiver;
import zp.msm2000ble.pg.model.MagneticPacket;
import zp.msm2000ble.pg.model.Packet;

/**
 * The audio-jack MSR reader of the default dongle "payat", over the zp.cardreader.libmsm library.
 * While set up, plugging the reader in starts the library; each swipe's reply is handed to the
 * observer as track 2 (";track?") encrypted with SimpleCrypto and the login time.
 */
@SuppressLint("HandlerLeak")
public class MSRHardware {
	private Activity activity;
	private LibSmartReader reader;
	private MSRHardwareObserver observer = null;
	private boolean registered = false;
	private boolean started = false;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (observer == null) {
				return;
			}
			if (msg.what == Constants.ZPMSM_SIG_DETECT) {
				observer.onMSRreadDataStart();
			} else if (msg.what == Constants.ZPMSM_SIG_COMPLETE) {
				onReply(reader.Read());
			}
		}
	};

	/**
	 * The plug broadcast is sticky, so registering it reports at once whether the reader is in.
	 */
	private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("state", 0) == 0) {
				LibVariable.bHeadSet = false;
				stop();
				if (observer != null) {
					observer.onMSRDisconnected();
				}
			} else {
				LibVariable.bHeadSet = true;
				// The reader answers through the microphone line, so a plug without one is not it.
				if (intent.getIntExtra("microphone", 0) == 1 && !started) {
					reader.Open();
					reader.Start();
					started = true;
					if (observer != null) {
						observer.onMSRConnected();
					}
				}
			}
		}
	};

	public MSRHardware(Activity activity) {
		this.activity = activity;
		reader = new LibSmartReader(activity, handler);
	}

	public void addObserver(MSRHardwareObserver observer) {
		this.observer = observer;
	}

	/**
	 * Starts listening for the reader again, from a fresh start of the library.
	 */
	public void setupHardware() {
		releaseHardware();
		activity.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		registered = true;
	}

	public void releaseHardware() {
		if (registered) {
			activity.unregisterReceiver(headsetReceiver);
			registered = false;
		}
		stop();
	}

	// Stop restores the volume that the start saved, so it only follows a start.
	private void stop() {
		if (started) {
			reader.Stop();
			started = false;
		}
	}

	private void onReply(byte[] resp) {
		if (resp == null || observer == null) {
			return;
		}
		Packet packet = BluetoothReceiver.parsePacket(resp);
		if (packet.getErrorPacket() != null) {
			observer.onMSRFailed(LibVariable.RespCode);
			return;
		}
		MagneticPacket m = packet.getMPacket();
		if (m == null) {
			return;
		}
		String track = ";" + m.getTrack2Data() + "?";
		if (!"00".equals(m.getTrack2ErrorNo()) || !MSRDecoder.isNormalData(track)) {
			observer.onMSRRead("", "MSRError_Normal");
			return;
		}
		try {
			observer.onMSRRead(SimpleCrypto.encrypt(SimpleCrypto.getLoginTime(), track), "");
		} catch (Exception e) {
			CustomLog.e(e.getMessage(), e);
		}
	}
}
