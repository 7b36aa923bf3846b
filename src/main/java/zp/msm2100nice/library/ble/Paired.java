package zp.msm2100nice.library.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A reader found by the BLE scan.
 */
public class Paired {
	public BluetoothDevice device;
	public String name;
	public String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
