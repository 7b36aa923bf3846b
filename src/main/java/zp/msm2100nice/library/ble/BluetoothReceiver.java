package zp.msm2100nice.library.ble;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Gathers the reader's notifications into the frames that BluetoothHandler.CreatePack builds (STX,
 * 2-byte length, pad count, AES data, ETX, XOR), decrypts them with the key set by setKeys and
 * hands on the reply inside: STX and the bytes up to its checksum, or a lone one-byte reply.
 */
public class BluetoothReceiver {
	public interface OnReceivedBleDataListener {
		int onReceivedData(byte[] data);
	}

	private static byte[] keys = new byte[16];

	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private OnReceivedBleDataListener listener;

	public static void setKeys(byte[] key) {
		keys = key;
	}

	public BluetoothReceiver(Activity activity, BluetoothTransmitter transmitter) {
		transmitter.setOnReceivedDataListener(new BluetoothHandler.onReceivedDataListener() {
			@Override
			public void onReceivedData(byte[] data) {
				receive(data);
			}
		});
	}

	public void setOnReceivedBleDataListener(OnReceivedBleDataListener listener) {
		this.listener = listener;
	}

	void receive(byte[] chunk) {
		frame.write(chunk, 0, chunk.length);
		byte[] f = frame.toByteArray();
		if (f.length < 4) {
			return;
		}
		int inlen = (((f[1] & 0xFF) << 8) | (f[2] & 0xFF)) - 2;
		if (f.length < inlen + 6) {
			return;
		}
		frame.reset();
		int npad = f[3];
		byte[] plain = AESCipher.aesDecryptEcb(keys, Arrays.copyOfRange(f, 4, 4 + inlen));
		// A framed reply is STX, the reply and its XOR, then npad + 3 bytes of padding.
		byte[] data = plain[0] == 2 ? Arrays.copyOf(plain, plain.length - npad - 4) : Arrays.copyOf(plain, 1);
		onReply(data);
	}

	protected void onReply(byte[] data) {
		if (listener != null) {
			listener.onReceivedData(data);
		}
	}
}
