/*
 * Stand-in for the MSM-2000 BLE card reader ("msm2000ble"), the BLE reader that BluetoothDevices has
 * the LE scans find (BleActivity lists it), as a Bluetooth LE peripheral under Robolectric's Bluetooth
 * shadows. Switched on, it takes the app's GATT connection (service fff0: ff01 written by the app, ff03 notified
 * by the reader), and a swipe sends the reader's reply, in the encrypted frame that
 * zp.msm2100nice.library.ble.BluetoothReceiver reads, as 20-byte notifications:
 *
 *     BleReader.switchOn();  BleReader.swipe("9410123456789012=28121010000000000000");
 *
 * switchOff drops the connection. The app's own code decrypts, parses and encrypts the track.
 */
package com.mirenia.payat.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import zp.msm2100nice.library.ble.BluetoothLeService;

public class BleReader {
	public static final String NAME = BluetoothDevices.BLE[0];
	public static final String ADDRESS = BluetoothDevices.BLE[1];

	private static BluetoothGatt gatt;
	private static BluetoothGattCharacteristic notified;

	/** Switches the reader on: it accepts a GATT connection. */
	public static void switchOn() {
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), BluetoothLeService.class);
		// Android creates the app's bound service; Robolectric hands the connection the binder given here.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class),
				Robolectric.buildService(BluetoothLeService.class, bind).create().get().onBind(bind));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setGattConnectionInterceptor(connection -> {
			BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			notified = new BluetoothGattCharacteristic(UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb"),
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
			notified.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
					BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(notified);
			shadowOf(connection).addDiscoverableService(service);
			gatt = connection;
			shadowOf(connection).notifyConnection(ADDRESS);
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drops the connection, as a reader switched off or out of range does. */
	public static void switchOff() {
		if (gatt != null) {
			shadowOf(gatt).notifyDisconnection(ADDRESS);
			gatt = null;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Swipes a card with this track 2 (null: unreadable) through the connected reader. */
	public static void swipe(String track2) {
		byte[] reply = CardReader.reply(track2);
		// STX, the reply, its XOR, padding to whole AES blocks; key from the reader's name.
		int pad = (16 - (reply.length + 5) % 16) % 16;
		byte[] plain = new byte[reply.length + 5 + pad];
		plain[0] = 2;
		System.arraycopy(reply, 0, plain, 1, reply.length);
		for (int i = 0; i <= reply.length; i++) {
			plain[reply.length + 1] ^= plain[i];
		}
		byte[] data;
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ShadowBluetoothHandler.key(NAME.getBytes(StandardCharsets.US_ASCII)), "AES"));
			data = aes.doFinal(plain);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// The frame: STX, length, pad count, data, ETX, XOR of all but STX.
		byte[] frame = new byte[data.length + 6];
		frame[0] = 2;
		frame[1] = (byte) ((data.length + 2) >> 8);
		frame[2] = (byte) (data.length + 2);
		frame[3] = (byte) pad;
		System.arraycopy(data, 0, frame, 4, data.length);
		frame[data.length + 4] = 3;
		for (int i = 1; i < data.length + 5; i++) {
			frame[data.length + 5] ^= frame[i];
		}
		for (int at = 0; at < frame.length; at += 20) {
			notified.setValue(Arrays.copyOfRange(frame, at, Math.min(at + 20, frame.length)));
			shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notified);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
