/*
 * Stand-in for the serial (RFCOMM) connections to Bluetooth devices, under Robolectric's own
 * BluetoothDevice shadow: each call makes a new socket, the insecure one as the secure one, and connecting to a
 * printer that Printers has switched off fails as with a device out of reach, and an SMP printer reads
 * what is written on the connection (Printers.serve).
 */
package com.mirenia.payat.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowPrinterDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;
	/** Whether the device is switched off (Printers.switchOff). */
	boolean off;

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		// A new, unconnected socket at each call, as a device gives (the super call hands on one cached socket).
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		if (off) {
			// Robolectric's socket throws the exception set when a closed socket is connected.
			((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("read failed, socket might closed or timeout"));
			socket.close();
		} else if (String.valueOf(device.getName()).startsWith("SMP-")) {
			Printers.serve(((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink());
		}
		return socket;
	}

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return createRfcommSocketToServiceRecord(uuid);
	}
}
