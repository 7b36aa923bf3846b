package zp.msm2000ble.pg.library.ble;

import android.app.Activity;

import com.mirenia.ktc.Common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import zp.msm2000ble.pg.model.CommonPacket;
import zp.msm2000ble.pg.model.DetectedPacket;
import zp.msm2000ble.pg.model.ErrorPacket;
import zp.msm2000ble.pg.model.IccPacket;
import zp.msm2000ble.pg.model.MagneticPacket;
import zp.msm2000ble.pg.model.NegativePacket;
import zp.msm2000ble.pg.model.Packet;
import zp.msm2000ble.pg.model.PositivePacket;
import zp.msm2000ble.pg.model.VersionPacket;

/**
 * Hands on each reply of a PG reader as a Packet.
 */
public class BluetoothReceiver extends zp.msm2100nice.library.ble.BluetoothReceiver {
	public interface OnReceivedBleDataListener {
		int onReceivedData(Packet packet);
	}

	private OnReceivedBleDataListener packetListener;

	public BluetoothReceiver(Activity activity, BluetoothTransmitter transmitter) {
		super(activity, transmitter);
	}

	public void setOnReceivedBleDataListener(OnReceivedBleDataListener listener) {
		packetListener = listener;
	}

	@Override
	protected void onReply(byte[] data) {
		// data[0] is the frame's STX.
		if (packetListener != null && data.length > 1) {
			packetListener.onReceivedData(parsePacket(Arrays.copyOfRange(data, 1, data.length)));
		}
	}

	/**
	 * Reads one PG reply, as the audio-jack readers also send it: a 2-byte length of what follows
	 * it, the reply code, the status flags, a 2-byte voltage and the code's data. 'M' data holds
	 * three 2-character track error codes ("00" = read), then tracks 1 and 2 each ending in NUL,
	 * then track 3; the reader writes track 2's separator as 'd'.
	 */
	public static Packet parsePacket(byte[] resp) {
		Packet packet = new Packet();
		if (resp.length < 6 || resp[2] == 'E') {
			packet.setErrorPacket(new ErrorPacket(1, "Error", "Error"));
			return packet;
		}
		int stat = resp[3];
		packet.setCommonPacket(new CommonPacket((stat & 0x01) != 0, (stat & 0x02) != 0, (stat & 0x04) != 0,
				(stat & 0x08) != 0, (stat & 0x10) != 0, ((resp[4] & 0xFF) << 8) | (resp[5] & 0xFF)));
		int end = Math.min((((resp[0] & 0xFF) << 8) | (resp[1] & 0xFF)) + 2, resp.length);
		byte[] data = Arrays.copyOfRange(resp, 6, Math.max(end, 6));
		String text = new String(data, StandardCharsets.ISO_8859_1);
		switch (resp[2]) {
		case 'V':
			packet.setVPacket(new VersionPacket(text));
			break;
		case 'P':
			packet.setPPacket(new PositivePacket(Common.bytesToHex(data), text));
			break;
		case 'N':
			packet.setNPacket(new NegativePacket(text, "IC command error", text));
			break;
		case 'D':
			packet.setDPacket(new DetectedPacket(text));
			break;
		case 'I':
			packet.setIPacket(new IccPacket(text, Common.bytesToHex(data), null));
			break;
		case 'M':
			if (text.length() >= 6) {
				String[] tracks = text.substring(6).split("\0", 3);
				packet.setMPacket(new MagneticPacket(text.substring(0, 2), text.substring(2, 4), text.substring(4, 6),
						tracks[0], tracks.length > 1 ? tracks[1].replace('d', '=') : null, tracks.length > 2 ? tracks[2] : null));
			}
			break;
		}
		return packet;
	}
}
