/*
 * Builds the base transmitter from the PG handler and adds nothing else.
 */
package zp.msm2000ble.pg.library.ble;

import android.app.Activity;

public class BluetoothTransmitter extends zp.msm2100nice.library.ble.BluetoothTransmitter {

	public BluetoothTransmitter(Activity activity, BluetoothHandler handler) {
		super(activity, handler);
	}
}
