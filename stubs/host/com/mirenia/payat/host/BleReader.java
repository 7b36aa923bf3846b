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
 * The same peripheral serves as the IC reader MSM2100 BLE ("msm2100ble"): a command frame that the app
 * writes (encrypted as the replies are) goes to IcReader, whose answer comes back as notifications.
 */
package com.mirenia.payat.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.mirenia.ktc.Common;

import java.io.ByteArrayOutputStream;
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
	/** The written frame so far. */
	private static final ByteArrayOutputStream written = new ByteArrayOutputStream();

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
			BluetoothGattCallback app = shadowOf(connection).getGattCallback();
			// The reader reads what the app writes (Robolectric confirms each write to the app's callback).
			shadowOf(connection).setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
					app.onConnectionStateChange(g, status, state);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt g, int status) {
					app.onServicesDiscovered(g, status);
				}

				@Override
				public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
					app.onCharacteristicChanged(g, characteristic);
				}

				@Override
				public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
					app.onCharacteristicWrite(g, characteristic, status);
					receive(characteristic.getValue());
				}
			});
			written.reset();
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
		byte[] message = new byte[reply.length + 1];
		message[0] = 2;
		System.arraycopy(reply, 0, message, 1, reply.length);
		send(message);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A written chunk; a whole frame holding an IC reader's command (command, BCD length, payload) is answered. */
	private static void receive(byte[] chunk) {
		written.write(chunk, 0, chunk.length);
		byte[] frame = written.toByteArray();
		if (frame.length < 4 || frame.length < ((frame[1] & 0xFF) << 8 | frame[2] & 0xFF) + 4) {
			return;
		}
		written.reset();
		byte[] plain = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(frame, 4, frame.length - 2));
		String length = Common.bytesToHex(Arrays.copyOfRange(plain, 2, 4));
		if (plain[0] != 2 || !length.matches("\\d{4}") || Integer.parseInt(length) + 5 > plain.length) {
			return;
		}
		byte[] command = Arrays.copyOfRange(plain, 1, Integer.parseInt(length) + 4);
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				send(IcReader.answer(command));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Sends a message (STX first) as the reader does: its XOR, padding to whole AES blocks, under the key from the reader's name. */
	private static void send(byte[] message) {
		int pad = (16 - (message.length + 4) % 16) % 16;
		byte[] plain = new byte[message.length + 4 + pad];
		System.arraycopy(message, 0, plain, 0, message.length);
		for (byte b : message) {
			plain[message.length] ^= b;
		}
		byte[] data = aes(Cipher.ENCRYPT_MODE, plain);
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
	}

	private static byte[] aes(int mode, byte[] data) {
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(mode, new SecretKeySpec(ShadowBluetoothHandler.key(NAME.getBytes(StandardCharsets.US_ASCII)), "AES"));
			return aes.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
