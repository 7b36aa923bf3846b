/*
 * Opens a Bluetooth RFCOMM link to a device named by its MAC address and serves it as an APort
 * through reads and writes on the socket's streams. OpenPort checks the address and connects,
 * trying once more on a new socket if the first connect fails. getStream then takes both streams,
 * and the port counts as open only when every step succeeds. Reads and writes return -1 while no
 * stream is held, so OpenPort must succeed before data moves. ClosePort releases the streams and
 * the socket and clears the open flag.
 */
package TalriNex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BTPort implements APort {
	/**
	 * Fetched when the object is built; OpenPort uses it to stop discovery and to look up the
	 * device by address.
	 */
	private BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothDevice mBTDevice;
	private BluetoothSocket mBTSocket;
	private InputStream mInStream;
	private OutputStream mOutStream;
	/**
	 * Set only from getStream's result in OpenPort and cleared by ClosePort; IsOpen reports it.
	 */
	private boolean IsPortOpen = false;
	/**
	 * Static, so the name and address are shared by every instance and keep the last values
	 * stored, even after ClosePort.
	 */
	private static String mPrinterName = "";
	private static String mMacAddr = "";
	/**
	 * Fixed service UUID passed each time OpenPort creates an RFCOMM socket.
	 */
	private static final UUID mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Both arguments are ignored; all state comes from the field initialisers and OpenPort.
	 */
	public BTPort(Context context, SMP smp) {
	}

	@Override
	public boolean OpenPort(String data) {
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		// Discovery is cancelled and a half-second pause follows before connecting; an interrupt
		// only prints a stack trace, and the open goes on.
		mBTAdapter.cancelDiscovery();

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The address is stored before it is checked, so a rejected address still replaces the
		// shared value.
		mMacAddr = data;

		if (mMacAddr == null)
			return false;

		if (!mMacAddr.contains(":")) {
			return false;
		}

		// Six two-digit hex pairs joined by five colons give 6*2+5 = 17 characters; any other
		// length is refused before the adapter is asked.
		if (mMacAddr.length() != 17) {
			return false;
		}

		try {
			// An exception from any of these three calls, including getRemoteDevice, goes to the
			// second attempt below.
			mBTDevice = mBTAdapter.getRemoteDevice(mMacAddr);
			mBTSocket = mBTDevice
					.createInsecureRfcommSocketToServiceRecord(mUUID);//避免只能与配对过的设备连接
			mBTSocket.connect();
		} catch (Exception e) {
			Log.d("BT_SMP", "BTPort_ConnectDevice --> OpenPort "+e.getMessage());
			// If the first connect throws, connect is tried once more on a new socket; only a
			// second failure returns false.
			try {
				closeSocket();
				mBTSocket = mBTDevice
						.createInsecureRfcommSocketToServiceRecord(mUUID);
				mBTSocket.connect();
			} catch (Exception e2) {
				Log.d("SyncrownPrinter", "BTPort_ConnectDevice --> create "+e2.getMessage());
				closeSocket();
				return false;
			}

		}

		// Reached only after a connect succeeds; the name is stored even if fetching the streams
		// fails next.
		mPrinterName = mBTDevice.getName();

		// A failed stream fetch closes the socket, so a false return leaves no socket held.
		IsPortOpen = getStream();
		if (!IsPortOpen) {
			closeSocket();
		}

		return IsPortOpen;
	}

	/** Closes the socket of a failed open, if any, and lets it go. */
	private void closeSocket() {
		if (mBTSocket != null) {
			try {
				mBTSocket.close();
			} catch (IOException e3) {
				Log.d("BT_SMP", "BTPort_ConnectDevice --> close "+e3.getMessage());
			}
			// Nulling the field lets a later OpenPort or ClosePort skip a socket that is already
			// closed.
			mBTSocket = null;
		}
	}

	@Override
	public void InitPort() {
	}

	@Override
	public boolean ClosePort() {
		// Waits 1.5 seconds before closing anything; an interrupt only prints a stack trace.
		try {
			Log.d("BT_SMP", "Close port in come");
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Each resource is closed and nulled even if an earlier close failed. The result is false
		// if any close threw, yet the port is marked closed either way.
		boolean ibRet = true;
		if (mInStream != null) {
			try {
				mInStream.close();
				System.out.println("mInStream close");
			} catch (IOException e) {
				ibRet = false;
				System.out.println("BTO_ConnecDevic close " + e.getMessage());
			}
			mInStream = null;
		}

		if (mOutStream != null) {
			try {
				mOutStream.close();
				System.out.println("mOutStream close");
			} catch (IOException e) {
				ibRet = false;
				System.out.println("BTO_ConnecDevic close " + e.getMessage());
			}
			mOutStream = null;
		}

		if (mBTSocket != null) {
			try {
				mBTSocket.close();
				System.out.println("mBTSocket close");
			} catch (IOException e) {
				ibRet = false;
				System.out.println("BTO_ConnecDevic close " + e.getMessage());
			}
			mBTSocket = null;
		}
		IsPortOpen = false;
		return ibRet;
	}

	private boolean getStream() {
		Log.d("SyncrownPrinter", "BTO_GetIOInterface!");
		try {
			// An IOException here returns false, and OpenPort then closes the socket.
			mInStream = mBTSocket.getInputStream();
			mOutStream = mBTSocket.getOutputStream();

		} catch (IOException e) {
			Log.d("SyncrownPrinter", "BTO_GetIOInterface " + e.getMessage());
			return false;
		}

		if (mInStream == null) {
			return false;
		}

		// With no output stream, the input stream is closed and dropped so a half-open pair is not
		// kept; the result is false either way.
		if (mOutStream == null) {
			try {
				mInStream.close();
				mInStream = null;
			} catch (IOException e) {
				Log.d("SyncrownPrinter", "BTO_GetIOInterface " + e.getMessage());
				return false;
			}
			return false;
		}

		return true;
	}

	@Override
	public int WriteData(byte[] buffer) {
		// All three overloads delegate to write; this one sends the whole buffer, and the next one
		// sends the first size bytes.
		return this.write(buffer, 0, buffer.length, false);
	}

	@Override
	public int WriteData(byte[] buffer, int size) {
		return this.write(buffer, 0, size, false);
	}

	@Override
	public int WriteData(byte[] buffer, int offset, int size) {
		return this.write(buffer, offset, size, false);
	}

	@Override
	public int ReadData(byte[] buffer, int offset, int size) {
		return read(buffer, offset, size);

	}

	/**
	 * Returns -1 when no stream is open or the write throws; otherwise it returns size as given,
	 * since OutputStream.write either sends every byte or throws. Each call flushes the stream.
	 */
	private int write(byte[] buffer, int offset, int size, boolean flush) {
		try {
			if (mOutStream == null) {
				return -1;
			}

			mOutStream.write(buffer, offset, size);
			mOutStream.flush();
		} catch (IOException e) {
			Log.d("SyncrownPrinter", "WriteData --> error : " + e.getMessage());
			return -1;
		}

		return size;
	}

	/**
	 * Returns the count from InputStream.read, which blocks until data arrives and gives -1 at end
	 * of stream; -1 also covers having no stream and an IOException.
	 */
	private int read(byte[] buffer, int offset, int size) {
		try {
			if (mInStream == null) {
				return -1;
			} else {
				int counter = mInStream.read(buffer, offset, size);
				return counter;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public boolean IsOpen() {
		return IsPortOpen;
	}

	@Override
	public String GetPortType() {
		return "Bluetooth";
	}

	@Override
	public String GetPrinterName() {
		return mPrinterName;
	}

	@Override
	public String GetPrinterModel() {
		return null;
	}

	@Override
	public int QueryStatusW(byte[] n, int size) {
		return 0;
	}

	@Override
	public int QueryStatusR(byte[] buffer, int size) {
		return 0;
	}
}
