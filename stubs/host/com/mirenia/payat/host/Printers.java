/*
 * Stand-in for the Bluetooth receipt printers (the SPP-R200II with its card reader, driven through the
 * Bixolon SDK stand-in), as devices paired with the phone under Robolectric's Bluetooth shadows: pair
 * lists one among the bonded devices (DongleSettingList shows it) and switches it on; a serial (RFCOMM)
 * connection to a printer switched off fails, as ShadowPrinterDevice has it.
 *
 *     Printers.pair("SPP-R200II", Printers.SPP_R200II);   BixolonPrinter.swipe(track2);
 */
package com.mirenia.payat.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Printers {
	public static final String SPP_R200II = "00:19:01:22:00:01";

	/** The addresses of the printers switched off. */
	static final Set<String> off = Collections.synchronizedSet(new HashSet<String>());

	/** Pairs the printer of this name and address with the phone and switches it on. */
	public static void pair(String name, String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		off.remove(address);
	}

	/** Switches the printer off: connections to it fail until it is paired again. */
	public static void switchOff(String address) {
		off.add(address);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
