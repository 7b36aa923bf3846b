/*
 * Holds at most one GATT connection. initialize must return true before connect will do anything.
 * connect reuses the connection for the same address and closes it for any other. The GATT
 * callbacks turn into broadcasts. Writes are tracked by two volatile flags, so a caller calls
 * setWrite, then writeCharacteristic, then polls getWrite until it is true and reads
 * getWriteFailed.
 */
package zp.msm2100nice.library.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * Bound service that holds the GATT connection to the reader and broadcasts its events:
 * connected, disconnected, services discovered, and each notification's bytes (EXTRA_DATA).
 */
public class BluetoothLeService extends Service {
	/**
	 * Receivers must filter on these action strings. Each is only an identifier.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	/**
	 * The binder hands out this instance, so clients bound in the same process call its methods
	 * directly.
	 */
	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	/**
	 * Cleared by setWrite before a write and set when the reader answers it; writeFailed tells a
	 * refused write.
	 */
	private volatile boolean written = true;
	/**
	 * Holds the outcome of the last write that completed, until the next one completes.
	 */
	private volatile boolean writeFailed = false;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Closing on unbind means the next connect builds a new GATT object instead of reusing
		// this one.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				// Service discovery starts as soon as the link is up. Its broadcast is sent only
				// if discovery succeeds.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Other states, such as connecting or disconnecting, broadcast nothing.
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// writeFailed is written before the volatile written, so a poller that sees written as
			// true also sees the matching failure flag.
			writeFailed = status != BluetoothGatt.GATT_SUCCESS;
			written = true;
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION_DATA_AVAILABLE);
			intent.putExtra(EXTRA_DATA, characteristic.getValue());
			sendBroadcast(intent);
		}
	};

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			bluetoothAdapter = manager.getAdapter();
		}
		// False when there is no Bluetooth manager or no adapter. connect refuses while the
		// adapter is unset.
		return bluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (bluetoothAdapter == null || address == null) {
			Log.w("BluetoothLeService", "not initialized or no address");
			return false;
		}
		if (bluetoothGatt != null) {
			// Addresses are compared without regard to case. For the same device the existing GATT
			// is simply reconnected.
			if (address.equalsIgnoreCase(bluetoothGatt.getDevice().getAddress())) {
				return bluetoothGatt.connect();
			}
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		// autoConnect false makes a direct connection attempt. A null result leaves no GATT and
		// returns false.
		bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
		return bluetoothGatt != null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		// Returns null before any connect.
		return bluetoothGatt == null ? null : bluetoothGatt.getServices();
	}

	// Notifications are switched on at the reader too, through the characteristic's CCCD.
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothGatt == null) {
			return;
		}
		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// Without this descriptor only the local notification setting changes.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BluetoothHandler.CLIENT_UUID);
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		// True only means the write was queued. Its result arrives later in onCharacteristicWrite.
		return bluetoothGatt != null && bluetoothGatt.writeCharacteristic(characteristic);
	}

	public void setWrite() {
		// Must be called before writeCharacteristic. If it is called after, the write callback can
		// set written before the flag is cleared, and the poll would never see true.
		written = false;
	}

	public boolean getWrite() {
		return written;
	}

	public boolean getWriteFailed() {
		return writeFailed;
	}
}
