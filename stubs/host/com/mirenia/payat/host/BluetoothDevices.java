/*
 * Stand-in for the Bluetooth devices around the phone, on Robolectric's Bluetooth shadows: a card reader
 * and a printer of each kind that the app tells apart by name, a headset it does not support and a device without a name. Some
 * are paired, the others are found by a discovery (ACTION_FOUND each, then ACTION_DISCOVERY_FINISHED);
 * a BLE scan finds the BLE card reader. Each accepts a serial-port (RFCOMM) connection
 * (ShadowPrinterDevice).
 */
package com.mirenia.payat.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class BluetoothDevices extends ShadowBluetoothAdapter {
	/** Name and address of the paired devices. */
	public static final String[][] PAIRED = { { "K2Smart", "00:0A:00:00:00:01" }, { "SPP-R200II", "00:0A:00:00:00:02" },
			{ "SMP-M240L", "00:0A:00:00:00:03" }, { "BT Headset", "00:0A:00:00:00:04" }, { null, "00:0A:00:00:00:05" } };
	/** Name and address of the devices in range that a discovery finds. */
	public static final String[][] IN_RANGE = { { "SPP-R200", "00:0A:00:00:00:11" }, { "SH2000", "00:0A:00:00:00:12" },
			{ "UIDS-G7", "00:0A:00:00:00:13" }, { "SMP-M201", "00:0A:00:00:00:14" } };
	/** Name and address of the BLE card reader that a BLE scan finds. */
	public static final String[] BLE = { "ZP-MSM2000", "00:0A:00:00:00:21" };

	@Implementation
	protected Set<BluetoothDevice> getBondedDevices() {
		Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
		for (String[] device : PAIRED) {
			devices.add(getRemoteDevice(device[1]));
		}
		return devices;
	}

	/** The device of the address, named and paired as above. */
	@Implementation
	protected synchronized BluetoothDevice getRemoteDevice(String address) {
		BluetoothDevice device = super.getRemoteDevice(address);
		for (String[][] devices : new String[][][] { PAIRED, IN_RANGE, { BLE } }) {
			for (String[] known : devices) {
				if (known[1].equals(address) && device.getName() == null) {
					shadowOf(device).setName(known[0]);
					shadowOf(device).setBondState(devices == PAIRED ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
				}
			}
		}
		return device;
	}

	@Implementation
	protected boolean startDiscovery() {
		super.startDiscovery();
		new Handler(Looper.getMainLooper()).post(() -> {
			for (String[] device : IN_RANGE) {
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, getRemoteDevice(device[1])));
			}
			cancelDiscovery();
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		});
		return true;
	}

	@Implementation
	protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(serviceUuids, callback);
		new Handler(Looper.getMainLooper()).post(() -> callback.onLeScan(getRemoteDevice(BLE[1]), -60, new byte[0]));
		return started;
	}
}
