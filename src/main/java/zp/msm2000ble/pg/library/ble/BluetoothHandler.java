package zp.msm2000ble.pg.library.ble;

import android.app.Activity;

/**
 * The BLE link of the MSM2100 handler, for the readers that speak the PG commands.
 */
public class BluetoothHandler extends zp.msm2100nice.library.ble.BluetoothHandler {

	public BluetoothHandler(Activity activity) {
		super(activity);
	}

	// PG commands go in the same encrypted STX frame as the others.
	public boolean sendCommandPG(byte[] data, int length) {
		return sendCommandNICE(data, length);
	}
}
