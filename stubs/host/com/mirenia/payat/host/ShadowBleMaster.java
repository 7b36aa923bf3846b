/*
 * Stand-in for the native library zpblenice of the BLE card readers (see BleReader), as far as
 * zp.msm2100nice.library.ble.BluetoothHandler uses it (Robolectric lets its library load pass): the
 * AES key that the phone and the reader derive from the reader's name, here its MD5 digest.
 */
package com.mirenia.payat.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.MessageDigest;

import zp.msm2100nice.library.ble.BluetoothHandler;

@Implements(BluetoothHandler.class)
public class ShadowBleMaster {
	@Implementation
	protected byte[] BLEMasterGenerate(byte[] deviceName) throws Exception {
		return key(deviceName);
	}

	static byte[] key(byte[] deviceName) throws Exception {
		return MessageDigest.getInstance("MD5").digest(deviceName);
	}
}
