/*
 * Stand-in for the native library zpblenice of the BLE card readers, as far as loading it goes:
 * zp.msm2100nice.library.ble.BluetoothHandler's static fields are set as its initializer sets them,
 * without the library load.
 */
package com.mirenia.payat.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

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
}
