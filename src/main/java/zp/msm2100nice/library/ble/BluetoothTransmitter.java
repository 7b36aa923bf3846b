package zp.msm2100nice.library.ble;

import android.app.Activity;

/**
 * Carries the bytes that the handler's service receives on to a BluetoothReceiver.
 */
public class BluetoothTransmitter {
	private BluetoothHandler handler;

	public BluetoothTransmitter(Activity activity, BluetoothHandler handler) {
		this.handler = handler;
	}

	void setOnReceivedDataListener(BluetoothHandler.onReceivedDataListener listener) {
		handler.setOnReceivedBleDataListener(listener);
	}
}
