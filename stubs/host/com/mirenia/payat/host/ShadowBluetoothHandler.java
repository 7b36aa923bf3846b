/*
 * Stand-in for the native library zpblenice of the BLE card readers (see BleReader):
 * zp.msm2100nice.library.ble.BluetoothHandler's static fields are set as its initializer sets them,
 * without the library load, and the AES key that the phone and the reader derive from the reader's
 * name is its MD5 digest.
 */
package com.mirenia.payat.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.UUID;

import zp.msm2100nice.library.ble.BluetoothHandler;

@Implements(BluetoothHandler.class)
public class ShadowBluetoothHandler {
	@Implementation
	protected static void __staticInitializer__() {
		ReflectionHelpers.setStaticField(BluetoothHandler.class, "key", new byte[16]);
		ReflectionHelpers.setStaticField(BluetoothHandler.class, "hexArray", "0123456789ABCDEF".toCharArray());
		BluetoothHandler.CLIENT_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	}

	@Implementation
	protected byte[] BLEMasterGenerate(byte[] deviceName) throws Exception {
		return key(deviceName);
	}

	static byte[] key(byte[] deviceName) throws Exception {
		return MessageDigest.getInstance("MD5").digest(deviceName);
	}
}
