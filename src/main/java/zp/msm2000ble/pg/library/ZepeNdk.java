/*
 * Drives a card reader over one of two transports, an audio-jack reader through LibSmartReader or
 * a BLE reader through BluetoothHandler, chosen per command by ZepeConstants.G_ReaderParam. Each
 * cmd method records whether a result code is expected and which listener gets the answer.
 * cmdPacket then frames the payload as one command byte, a two-byte length and the data, and hands
 * it to sendCommandA or sendCommandB. Sending moves mCardRederState from READY to WORKING and arms
 * a timeout. A reply through mRecvHandler or recListener is parsed into a Packet, sets READY and
 * goes to the listener, while the timeout sets READY and reports onErrorTimeOut.
 */
package zp.msm2000ble.pg.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import zp.msm2000ble.pg.model.CommonPacket;
import zp.msm2000ble.pg.model.ErrorPacket;
import zp.msm2000ble.pg.model.Packet;
import zp.msm2100nice.library.ble.BluetoothHandler;
import zp.msm2100nice.library.ble.BluetoothReceiver;
import zp.msm2100nice.library.ble.BluetoothTransmitter;
import zp.nicemsm.ndk.LibSmartReader;
import zp.nicemsm.ndk.LibVariable;

/**
 * Suppresses the lint warning raised for mRecvHandler, an anonymous Handler subclass that keeps a
 * reference to this instance.
 */
@SuppressLint("HandlerLeak")
public class ZepeNdk {

	private Context mContext;

	/** Timer */
	private Handler mTimeOutHandler;
	private Runnable mTimeOutRunable;

	/**
	 * Uptime at which the current timeout was armed. 0 means no timeout is pending, which
	 * startTimer requires before arming and cmdPacket checks to decide whether to return to READY.
	 */
	private long m_ITimerTime;
	public static long RcvStTime, RcvNowTime;
	public static char RespCode;
	/**
	 * Gates the timeout callback. startTimer sets it, and a reply or a detect signal clears it, so
	 * a timeout that still fires afterwards resets the state but does not report onErrorTimeOut.
	 */
	private boolean mIsTimeOut = true;
	private boolean debugLog = true;

	private enum CardReaderState {
		READY, STOP, WORKING
	}

	/**
	 * READY accepts a send, WORKING rejects one with onErrorStateWorking, and STOP rejects one
	 * with onErrorStateStop. On the jack constructor path it stays null until startDemo sets it.
	 */
	private CardReaderState mCardRederState;

	/**
	 * Index and running length of the last frame built by cmdPacket; CmdFrameLen ends equal to the
	 * frame's byte count.
	 */
	private int CmdIdx = 0;
	private int CmdFrameLen;
	private ZepeConstants.CardReaderResultListener mResultListener;
	private ZepeConstants.CardReaderInitListener mInitListener;
	/**
	 * When true, the parsers turn byte 4 of a reply into a message via cmdResult; otherwise the
	 * result text is empty. Each cmd method sets it before sending, so it reflects the last
	 * command issued.
	 */
	private boolean mIsResultCode = false;
	/**
	 * Command bytes indexed by cmdPacket's cmdIdx. Index 7 is 108 and index 9 is 110, the two
	 * commands whose timeout is read from the payload, and index 13 is 0x80.
	 */
	final byte[][] CMD_TBL = new byte[][]{{49}, {50}, {61}, {(byte) 0xA0}, {(byte) 0xA1}, {106}, {107}, {108}, {109}, {110}, {56}, {57}, {58}, {(byte) 0x80}};

	Activity activity;
	public int ReaderIdx = 4;

	/* 이어폰 잭 리더 생성자 */
	public ZepeNdk(int param1, int param2, Context context,
				   ZepeConstants.CardReaderResultListener listener, ZepeConstants.CardReaderInitListener initListener) {
		// Jack path: stores the two reader parameters in the shared LibVariable statics and
		// registers for headset plug broadcasts so LibVariable.bHeadSet follows the jack. The
		// reader itself is opened later by startDemo.
		LibVariable.param1 = (short) param1;
		LibVariable.param2 = (short) param2;
		mContext = context;
		mResultListener = listener;
		mInitListener = initListener;

		mTimeOutHandler = new Handler();
		// Runs on the thread that built this object. It returns the reader to READY even when the
		// callback is suppressed, then clears the timer so the next startTimer can arm.
		mTimeOutRunable = new Runnable() {
			@Override
			public void run() {
				Log.v("ZepeNdk", "TimeOut~!!!");
				mCardRederState = CardReaderState.READY;
				if (mIsTimeOut && mResultListener != null) {
					mResultListener.onErrorTimeOut();
				}
				stopTimer();
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

		mContext.registerReceiver(mHeadsetStateReceiver, intentFilter);
	}

	/* ICZEPE 생성자 */
	public ZepeNdk(Activity act, ZepeConstants.CardReaderInitListener initListener) {
		// BLE path: builds the Bluetooth handler, transmitter and receiver at once so Open can
		// connect. No headset receiver is registered here.
		activity = act;
		mInitListener = initListener;

		ZptBleConnInit();

		mTimeOutHandler = new Handler();
		mTimeOutRunable = new Runnable() {
			@Override
			public void run() {
				mCardRederState = CardReaderState.READY;
				if (mIsTimeOut && mResultListener != null) {
					mResultListener.onErrorTimeOut();
				}
				stopTimer();
			}
		};
		mCardRederState = CardReaderState.READY;
	}

	public CardReaderState getCardRederState() {
		return mCardRederState;
	}

	// mResourcelib 오픈 및 시작
	public void startDemo(ZepeConstants.CardReaderResultListener listener) {
		// A null listener keeps the one already set. The native reader is created and opened once
		// and reused until stopDemo drops it, and Start runs only while a headset is plugged.
		if (listener != null) {
			mResultListener = listener;
		}
		if (mResourceLib == null) {
			mResourceLib = new LibSmartReader(mContext, mRecvHandler);
			mResourceLib.Open();
		}
		if (LibVariable.bHeadSet == true) {

			mResourceLib.Start();
		}
		mCardRederState = CardReaderState.READY;
	}

	public void stopDemo() {
		stopTimer();
		// Dropping the reader makes the next startDemo create and open a fresh one.
		if (mResourceLib != null) {
			mResourceLib.Stop();
			mResourceLib = null;
		}
		mCardRederState = CardReaderState.STOP;
	}

	public void Start(final ZepeConstants.CardReaderResultListener l, int delayMs) {
		// The new Handler binds to the calling thread's Looper, so this must be called from a
		// thread that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startDemo(l);
			}
		}, delayMs);
	}

	/** 명령 전송 역할 **/
	public void sendCommandA(byte[] wData, int iLen) {
		Log.v("ZepeNdk", "mResourceLib.bHeadSet" + LibSmartReader.bHeadSet);

		if (iLen <= 0) {
			mResultListener.onErrorWriteReader();
		}

		// The state check keeps commands strictly one at a time: a second send before a reply or
		// timeout gets onErrorStateWorking.
		if (mCardRederState == CardReaderState.WORKING) {
			mResultListener.onErrorStateWorking();
		} else if (mCardRederState == CardReaderState.READY) {
			mCardRederState = CardReaderState.WORKING;
			stopTimer();

			if (debugLog) {
				Log.e("ZepeNdk", "mCardRederState = CardReaderState.WORKING");
			}
			// Single-byte frames go through WriteByte and longer frames through Write.
			boolean bRet = iLen == 1 ? mResourceLib.WriteByte(wData, 1) : mResourceLib.Write(wData, iLen);
			if (!bRet) {
				mResultListener.onErrorWriteReader();
			} else {

				// For commands 108 and 110, frame bytes 3 and 4 (the first two payload bytes) are
				// ASCII decimal seconds, plus one. For example, '1','5' gives 15 + 1 = 16, a 16000
				// ms timeout. Any other command waits 6000 ms, and non-digit bytes make parseInt
				// throw NumberFormatException.
				if (wData[0] == 108 || wData[0] == 110) {

					int heper = Integer.parseInt(String.valueOf((char) wData[3]) + String.valueOf((char) wData[4]), 10) + 1;
					startTimer(heper * 1000);
				} else {
					startTimer(6000);
				}

			}
		} else if (mCardRederState == CardReaderState.STOP) {
			mResultListener.onErrorStateStop();
		}
	}

	/** 리시브 된 명령 처리 **/
	public void receivedMessageA() {
		// Clearing the flag keeps the still-pending timeout from reporting onErrorTimeOut once a
		// reply has arrived.
		mIsTimeOut = false;
		Packet packet = parsePacketA();
		if (mResultListener != null) {
			mResultListener.onCardReaderResult(packet);
		}
	}

	private Packet parsePacketA() {
		Packet packet = new Packet();
		byte[] readBuf = mResourceLib.Read();

		int len = readBuf.length;

		// Byte 1 equal to 'E' marks an error reply, which is returned as an ErrorPacket without
		// decoding the rest.
		if (len > 1) {
			RespCode = (char) (readBuf[1] & 0x00FF);
			if (RespCode == 'E') {
				packet.setErrorPacket(new ErrorPacket(1, "Error", "Error"));
				mCardRederState = CardReaderState.READY;
				return packet;
			}
		}
		// The result code is reply byte 4 as two uppercase hex digits. The data is the whole reply
		// as hex, and decodeData is the same bytes read as text in the default charset.
		String result = mIsResultCode ? cmdResult(String.format("%02X", readBuf[4] & 0x00FF)) : "";
		String data = HexToString(readBuf, len);
		String decodeData = new String(readBuf, 0, len);
		packet.setCommonPacket(new CommonPacket(result, data, decodeData));

		mCardRederState = CardReaderState.READY;
		return packet;
	}

	private void startTimer(long timeout) {
		// Arms only when no timeout is pending; a second call before stopTimer is ignored and
		// keeps the first deadline.
		if (m_ITimerTime == 0) {
			m_ITimerTime = SystemClock.uptimeMillis();
			if (mTimeOutHandler != null) {
				mIsTimeOut = true;
				mTimeOutHandler.removeCallbacks(mTimeOutRunable);
				mTimeOutHandler.postDelayed(mTimeOutRunable, timeout);
			}
		}
	}

	private void stopTimer() {
		// Callers invoke this before each send, so a deadline left from the previous command is
		// dropped before a new one is armed.
		mIsTimeOut = false;
		mTimeOutHandler.removeCallbacks(mTimeOutRunable);

		m_ITimerTime = 0;
	}

	// BLE 연결 객체 초기화
	private void ZptBleConnInit() {
		Log.d("ICZEPE", "ZptBleConnInit() : " + activity.getClass().getName());
		// Transmitter and receiver share this handler: received frames reach recListener, and
		// connection changes reach setConnectStatus.
		mZepeBleLib = new BluetoothHandler(activity);
		mZepeBleLib.setOnConnectedListener(new BluetoothHandler.OnConnectedListener() {
			@Override
			public void onConnected(boolean tag) {
				if (debugLog) {
					Log.i("ZepeNdk", "onConnected");
				}
				setConnectStatus(tag);
			}
		});

		BluetoothTransmitter transmitter = new BluetoothTransmitter(this.activity, mZepeBleLib);
		protocol = new BluetoothReceiver(this.activity, transmitter);
		protocol.setOnReceivedBleDataListener(recListener);
		Log.d("ICZEPE", "BluetoothReceiver() : " + protocol.getClass().getName());
	}

	public void setConnectStatus(boolean tag) {
		// A connect notifies the init listener and sets READY only when an init listener exists; a
		// disconnect runs the eventClose teardown.
		isConnected = tag;
		if (isConnected) {
			if (mInitListener != null) {
				mInitListener.onInitReaderState(true);
				mCardRederState = CardReaderState.READY;
			}
		} else {
			eventClose();
		}
	}

	/* Connect */
	public boolean Open(String addr, String passCode) {

		//연결 되어있지 않고 패스코드가 공백이 아니면 로직 실행
		if (!isConnected && !passCode.equals("")) {
			//BLE 핸들러 객체가 NULL이 아니면 연결 작업 수행
			if (mZepeBleLib != null) {
				//블루투스 HANDLER 객체에게 연결 명령 전달
				return mZepeBleLib.connect(addr, passCode);
			}
		}
		// Reached when already connected, when the pass code is empty, or when mZepeBleLib is
		// null. mZepeBleLib stays null after Close or eventClose, because ZptBleConnInit runs only
		// from the Activity constructor.
		return false;
	}

	// disconnect
	public void Close() {
		Log.e("Close", "Close");
		// Cancel is sent before the handler is paused and destroyed. Exceptions from onPause and
		// onDestroy are swallowed so teardown still reaches the listener notification and the
		// reset of mZepeBleLib.
		if (mZepeBleLib != null) {
			cmdTransCancel();
			stopTimer();
			mCardRederState = CardReaderState.STOP;
			try {
				mZepeBleLib.onPause();
			} catch (Exception e) {
			}
			try {
				mZepeBleLib.onDestroy();
			} catch (Exception e) {
			}
		}

		if (mInitListener != null) {
			mInitListener.onInitReaderState(false);
		}
		isConnected = false;

		mZepeBleLib = null;
	}

	/* Event Disconnection */
	public void eventClose() {
		Log.e("EVENTCLOSE", "EVENTCLOSE");
		// Same teardown as Close, run when the BLE link reports a disconnect through
		// setConnectStatus.
		if (mZepeBleLib != null) {

			cmdTransCancel();

			stopTimer();
			mCardRederState = CardReaderState.STOP;
			try {
				mZepeBleLib.onPause();
			} catch (Exception e) {
			}
			try {
				mZepeBleLib.onDestroy();
			} catch (Exception e) {
			}
		}

		if (mInitListener != null) {
			mInitListener.onInitReaderState(false);
		}
		isConnected = false;

		mZepeBleLib = null;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/** 명령 전송 역할 **/

	public void sendCommandB(byte[] wData, int iLen) {
		if (iLen <= 0) {
			mResultListener.onErrorWriteReader();
		}
		if (mCardRederState == CardReaderState.WORKING) {
			mResultListener.onErrorStateWorking();
		} else if (mCardRederState == CardReaderState.READY) {
			mCardRederState = CardReaderState.WORKING;
			if (debugLog) {
				Log.e("ZepeNdk", "mCardRederState = CardReaderState.WORKING");
			}

			// A one-byte frame, such as the cancel byte, is sent without checking the result, and
			// no reply deadline is armed.
			if (iLen == 1) {
				stopTimer();

				mZepeBleLib.sendCommandNICE(wData, iLen);

			} else {
				stopTimer();
				boolean bRet = false;
				bRet = mZepeBleLib.sendCommandNICE(wData, iLen);
				if (!bRet) {
					mResultListener.onErrorWriteReader();
				} else if ((wData[0] & 0x00FF) == 108 || (wData[0] & 0x00FF) == 110) {
					int heper = Integer.parseInt(String.valueOf((char) wData[3]) + String.valueOf((char) wData[4]), 10) + 1;
					startTimer(heper * 1000);
				} else if ((wData[0] & 0x00FF) == 128) {

					// For 0x80 frames, byte 4 is payload byte 1. When it is '1', the seconds come
					// from bytes 5 and 6: a payload starting "F130" gives 30 + 1 = 31 s.
					// cmdCashICEncPin's payload starts "F2" and so gets 6000 ms.
					if ((wData[4] & 0x00FF) == 49) {
						int heper = Integer.parseInt(String.valueOf((char) wData[5]) + String.valueOf((char) wData[6]), 10) + 1;
						startTimer(heper * 1000);

					} else {
						startTimer(6000);
					}

				} else {
					startTimer(6000);
				}
			}

		} else if (mCardRederState == CardReaderState.STOP) {
			mResultListener.onErrorStateStop();
		}
	}

	/** 리시브 된 명령 처리 **/

	private Packet parsePacketB(byte[] readBuf) {
		Packet packet = new Packet();
		Log.i("parsePacket", readBuf.toString());
		int len = readBuf.length;

		// Multi-byte replies take the result code from byte 4 when a code is expected.
		if (len > 1) {
			len = readBuf.length;

			String result = "99";
			String data = HexToString(readBuf, len);
			String decodeData = new String(readBuf, 0, len);
			if (mIsResultCode) {

				result = cmdResult(String.format("%02X", readBuf[4] & 0x00FF));
			} else {
				result = "";
			}
			packet.setCommonPacket(new CommonPacket(result, data, decodeData));

			mCardRederState = CardReaderState.READY;
		} else {
			// A single-byte reply becomes its own result text, and decodeData is the byte's signed
			// decimal value; for example, 0x06 gives "6".
			len = readBuf.length;

			String result = "99";
			String data = HexToString(readBuf, len);
			String decodeData = String.valueOf(readBuf[0]);
			if (mIsResultCode) {
				result = new String(readBuf, 0, len);
			} else {
				result = "";
			}

			packet.setCommonPacket(new CommonPacket(result, data, decodeData));
			mCardRederState = CardReaderState.READY;

		}
		return packet;
	}

	public void cmdGetSystemInfo(ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = false;
		mResultListener = listener;
		// A command with no payload still sends a header: the empty array yields a 3-byte frame
		// with length bytes 0x00 0x00.
		byte[] data = {};
		cmdPacket(0, data);
	}

	public void cmdReset(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = false;
		mResultListener = listener;

		cmdPacket(1, data);
	}

	public void cmdDIKDownload(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		cmdPacket(2, data);
	}

	public void cmdMutualF1Msk(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		cmdPacket(3, data);
	}

	/**
	 * F1, F2 and F3 all use table index 3, so only the payload tells the three steps apart.
	 */
	public void cmdMutualF2Init(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		cmdPacket(3, data);
	}

	public void cmdMutualF3Complete(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		cmdPacket(3, data);
	}

	public void cmdIntegrity(ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;
		byte[] data = {};
		cmdPacket(4, data);
	}

	public void cmdSafecardKeySync(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		cmdPacket(5, data);
	}

	public void cmdSafecardKeyDownload(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		cmdPacket(6, data);
	}

	public void cmdSafecardTransaction(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		// The first two payload characters are parsed as a decimal number, so a non-digit prefix
		// or a payload shorter than two bytes throws before anything is sent. The same two
		// characters become frame bytes 3 and 4, which set the timeout for command 108.
		String hexStriung = new String(data);
		String data_sub = hexStriung.substring(0, 2);

		int cmd_idx = Integer.valueOf(data_sub);
		cmdPacket(7, data);
	}

	public void cmdICEMVCompleted(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		cmdPacket(8, data);
	}

	public void cmdMSFallBack(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		String hexStriung = new String(data);
		String data_sub = hexStriung.substring(0, 2);

		int cmd_idx = Integer.valueOf(data_sub);
		cmdPacket(9, data);
	}

	public void cmdTransCancel() {
		Log.e("cmdTransCancel", "cmdTransCancel");
		mIsResultCode = true;
		// Cancel is the single byte 0x04 sent without cmdPacket framing, and only on the BLE path,
		// where G_ReaderParam is 2.
		byte[] data = new byte[1];
		data[0] = (byte) 0x04;
		if (ZepeConstants.G_ReaderParam == 2)
			sendCommandB(data, data.length);
	}

	public void cmdSetSystemInfo(byte[] data, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = false;
		mResultListener = listener;

		cmdPacket(10, data);
	}

	public void cmdGetBattery(ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = false;
		mResultListener = listener;
		byte[] data = {};
		cmdPacket(11, data);
	}

	public void cmdPowerOff(ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = false;
		mResultListener = listener;
		byte[] data = {};
		cmdPacket(12, data);
	}


	public void cmdSetSleepTime(String inter, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;
		// The sleep-time commands bypass cmdPacket, the state check and the timeout. Their reply
		// reaches the listener through recListener.
		mZepeBleLib.doSetSleepTime(inter);
	}

	public void cmdGetSleepTime(ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = false;
		mResultListener = listener;
		mZepeBleLib.doGetSleepTime();
	}

	public void cmdCashIC(byte[] data, ZepeConstants.CardReaderResultListener listener) {

		mIsResultCode = true;
		mResultListener = listener;
		cmdPacket(13, data);
	}

	// "F2" 명령 + 암호화 데이터 전송
	public void cmdCashICEncPin(String serviceCode, String cardnum, ZepeConstants.CardReaderResultListener listener) {

		mIsResultCode = true;
		mResultListener = listener;
		// The 18 bytes hold "F2" at offsets 0-1 and up to 16 encrypted bytes from offset 2. Bytes
		// not written stay zero, and a longer encryption result makes arraycopy throw.
		byte[] data = new byte[18];
		byte[] cmd = "F2".getBytes();  // F2명령
		System.arraycopy(cmd, 0, data, 0, cmd.length);

		byte[] pinkey = mZepeBleLib.doEncrypt(serviceCode, cardnum);
		Log.i("ZepeNdk", "doEncrypt : " + (pinkey != null ? HexToString(pinkey, pinkey.length) : "null"));
		// A null encryption result is reported as a write error, and nothing is sent.
		if (pinkey != null) {
			System.arraycopy(pinkey, 0, data, 2, pinkey.length);
		} else {
			mResultListener.onErrorWriteReader();
			return;
		}

		cmdPacket(13, data);
	}

	public void cmdCashICEncAcc(String serviceCode, int AppSelecter, String cardnum, String encNum, ZepeConstants.CardReaderResultListener listener) {
		mIsResultCode = true;
		mResultListener = listener;

		byte[] data;
		// The prefix is "F3", the service code, then the selector as decimal digits; for example,
		// "F3" + "1" + 2 gives "F312". Selector 1 sends only this prefix.
		String hexStriung = "F3" + serviceCode + AppSelecter;

		if (AppSelecter == 1) {
			data = hexStriung.getBytes();
		} else {
			// Other selectors use a 20-byte buffer: the prefix from offset 0, the encrypted
			// account bytes from offset 4, and zero padding after.
			data = new byte[20];
			System.arraycopy(hexStriung.getBytes(), 0, data, 0, hexStriung.length());
			byte[] encAccid = mZepeBleLib.doEncrypt(cardnum, encNum);
			Log.i("ZepeNdk", "doEncrypt : " + (encAccid != null ? HexToString(encAccid, encAccid.length) : "null"));
			if (encAccid != null) {
				System.arraycopy(encAccid, 0, data, 4, encAccid.length);
			} else {
				mResultListener.onErrorWriteReader();
				return;
			}
		}
		cmdPacket(13, data);
	}

	/**
	 * 명령을 전송하는 최종 명령어 send
	 **/

	protected void cmdPacket(int cmdIdx, byte[] data) {
		Log.d("mIsresultCode:", String.valueOf(mIsResultCode));
		CmdIdx = cmdIdx;
		CmdFrameLen = 0;
		// A frame is 1 command byte plus 2 length bytes plus the payload, hence the 3 extra bytes.
		byte[] data_idx = new byte[data.length + 3];

		data_idx[CmdFrameLen++] = CMD_TBL[cmdIdx][0];

		// 데이터 길이필드
		byte[] data_len = hexStringToByteArray(String.format("%04d", data.length));

		// The length is printed as four decimal digits and read back as hex pairs, giving BCD. For
		// example, 18 bytes gives "0018" and bytes 0x00 0x18, and 123 gives 0x01 0x23.
		data_idx[CmdFrameLen++] = data_len[0];
		data_idx[CmdFrameLen++] = data_len[1];
		for (int idx = 0; idx < data.length; idx++) {
			data_idx[CmdFrameLen++] = data[idx];
		}
		// G_ReaderParam 1 selects the jack reader; any other value selects the BLE reader.
		if (ZepeConstants.G_ReaderParam == 1)
			sendCommandA(data_idx, CmdFrameLen);
		else
			sendCommandB(data_idx, CmdFrameLen);
		if (debugLog) {
			Log.e("ZepeNdk", "mCardRederState = CardReaderState.READY");
		}
		// The state returns to READY here only when no reply is awaited and the reader was not
		// stopped. The reply handlers set READY when a packet arrives.
		if (m_ITimerTime == 0 && mCardRederState != CardReaderState.STOP) {
			mCardRederState = CardReaderState.READY;
		}
	}

	/**
	 * 명령 요청에 대한 결과값 String 으로 반환
	 **/
	public String cmdResult(String msg) {
		// Unknown codes give an empty message, while "96" and "F5" keep this default text. The
		// code is upper-cased first, so "9a" and "9A" match alike. For example, "00" returns
		// "[0x00] " followed by the success text.
		String result = "지원되지 않는 카드";

		msg = msg.toUpperCase();
		if (msg.equals("00")) {
			result = "성공";
		} else if (msg.equals("70")) {
			result = "사용 불가 카드 환불해주세요";
		} else if (msg.equals("8C")) {
			result = "IC 카드 APDU 응답 오류";
		} else if (msg.equals("8D")) {
			result = "거래 조건이 맞지 않음";
		} else if (msg.equals("90")) {
			result = "재거래 요청";
		} else if (msg.equals("91")) {
			result = "취소(오류복구)요청";
		} else if (msg.equals("92")) {
			result = "거래 불가능 발행사 ID";
		} else if (msg.equals("93")) {
			result = "선불카드 Sign 오류";
		} else if (msg.equals("94")) {
			result = "CA Key 오류";
		} else if (msg.equals("95")) {
			result = "명령/파라미터 오류";
		} else if (msg.equals("96")) {
			// 기본 메시지 유지
		} else if (msg.equals("97")) {
			result = "동일카드가 아님";
		} else if (msg.equals("98")) {
			result = "카드 잔액 이상 오류";
		} else if (msg.equals("99")) {
			result = "SAM Sign오류";
		} else if (msg.equals("9A")) {
			result = "잔액 부족 오류";
		} else if (msg.equals("9B")) {
			result = "카드 인식 오류";
		} else if (msg.equals("9C")) {
			result = "마지막 거래 내역 없음";
		} else if (msg.equals("9D")) {
			result = "SAM카드 응답오류";
		} else if (msg.equals("9E")) {
			result = "거래내역 및 개수조회 오류";
		} else if (msg.equals("9F")) {
			result = "미정의거래, 처리불가기능";
		} else if (msg.equals("A0")) {
			result = "P2P 통신 에러";
		} else if (msg.equals("A1")) {
			result = "P2P 처리 TimeOut";
		} else if (msg.equals("A5")) {
			result = "NFC Tag Write에러";
		} else if (msg.equals("A7")) {
			result = "바코드 처리 TimeOut 사용자선택 TimeOut";
		} else if (msg.equals("B0")) {
			result = "거래에 사용할 수 있는 카드가 없음";
		} else if (msg.equals("B1")) {
			result = "사용할 카드가 선택되지 않았습니다";
		} else if (msg.equals("C3")) {
			result = "비밀번호 오류";
		} else if (msg.equals("C4")) {
			result = "비밀번호 잠김";
		} else if (msg.equals("C6")) {
			result = "계좌 정보 오류";
		} else if (msg.equals("CC")) {
			result = "망 취소 (호스트 승인 후 카드 거절)";
		} else if (msg.equals("CD")) {
			result = "단말기나 POS가 취소 시";
		} else if (msg.equals("CE")) {
			result = "카드 거래 거절";
		} else if (msg.equals("CF")) {
			result = "IC EMV 거래 FALLBACK";
		} else if (msg.equals("D0")) {
			result = "서명 값이 존재 하지 않음";
		} else if (msg.equals("D1")) {
			result = "KSN, 암호화 KEY생성 오류";
		} else if (msg.equals("D2")) {
			result = "단말기 ID가 일치하지 않음";
		} else if (msg.equals("E1")) {
			result = "MSR 동작 오류";
		} else if (msg.equals("E2")) {
			result = "IFM  동작 오류";
		} else if (msg.equals("E4")) {
			result = "PMF 검증 오류";
		} else if (msg.equals("E6")) {
			result = "Safecard Key 일련번호 불일치(최초) PMF Index불일치(갱신)";
		} else if (msg.equals("E8")) {
			result = "IC 거래 우선 요망";
		} else if (msg.equals("E9")) {
			result = "FALLBACK 거래 아님";
		} else if (msg.equals("EC")) {
			result = "Safecard Key 일련번호가 없음 (공장초기화 안됨)";
		} else if (msg.equals("EE")) {
			result = "다른 Application 카드";
		} else if (msg.equals("F2")) {
			result = "카드가 존재하지 않음";
		} else if (msg.equals("F3")) {
			result = "여러장의 카드가 입력됨";
		} else if (msg.equals("F5")) {
			// 기본 메시지 유지
		} else if (msg.equals("F8")) {
			result = "요청 Message의 Data 오류";
		} else if (msg.equals("F9")) {
			result = "등록된 PayOn SAM과 서로 상이";
		} else if (msg.equals("FA")) {
			result = "Reader 인증 오류";
		} else if (msg.equals("FB")) {
			result = "Reader 인증이 되지 않음";
		} else if (msg.equals("FC")) {
			result = "다운로드 프로그램 무결성 훼손";
		} else if (msg.equals("FD")) {
			result = "암호화 키 무결성 훼손";
		} else if (msg.equals("FF")) {
			result = "실패";
		} else {
			result = "";
		}

		String msgstring = "[0x" + msg + "] " + result;

		return msgstring;
	}

	public static byte[] hexStringToByteArray(String s) {
		int len = s.length();
		// Each pair of characters makes one byte, high digit first: "0A1B" gives 0x0A, 0x1B. An
		// odd length makes charAt(i + 1) throw, and a non-hex character gives -1 from
		// Character.digit, which is folded into the byte without an error.
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));

		}
		return data;
	}

	/**
	 * String to byte 변환
	 * (HexToBytes)
	 **/
	public static byte[] HexToBytes(String source) {
		byte[] ret = null;
		if (source == null) {
			return ret;
		}
		int begin = 0;
		// Null returns null. A trailing odd character is ignored, and a non-hex pair throws
		// NumberFormatException.
		ret = new byte[(source.length() - begin) / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) Integer.parseInt(
					source.substring(begin + i * 2, begin + i * 2 + 2), 16);
		}
		return ret;
	}

	// 바이트 배열을 Hex 값으로 변환
	public String HexToString(byte[] bytes, int iLen) {
		StringBuilder  sb = new StringBuilder(bytes.length * 2);
		// Only the first iLen bytes are converted, each as two uppercase hex digits: {0x0A, 0xFF}
		// gives "0AFF".
		for (int s = 0; s < iLen; s++) {
			String hex = String.format("%02X", bytes[s] & 0x00FF);
			sb.append(hex.substring(hex.length() - 2));
		}

		return sb.toString();
	}

	// Hex 문자열을 ASCII 문자열로 변환
	public static String hexToASCII(String hexValue) {
		StringBuilder output = new StringBuilder("");
		for (int i = 0; i < hexValue.length(); i += 2) {
			// A trailing odd character is skipped, and each pair becomes one char with that code
			// value.
			if (i + 2 <= hexValue.length()) {
				String str = hexValue.substring(i, i + 2);
				output.append((char) Integer.parseInt(str, 16));
			}
		}
		System.out.println(output.toString());
		return output.toString();
	}

	public void midToast(String msg, int len) {
		Toast toast_c = Toast.makeText(activity, msg, len);
		toast_c.setGravity(Gravity.CENTER, 0, 0);
		TextView v = (TextView) toast_c.getView().findViewById(android.R.id.message);
		v.setTextColor(Color.YELLOW);
		// The toast is always built and coloured; bToast controls only whether it is shown.
		if (bToast) {
			toast_c.show();
		}
	}

	private LibSmartReader mResourceLib = null;
	private BluetoothHandler mZepeBleLib;
	private BluetoothReceiver protocol;
	private boolean isConnected;

	/**
	 * Receives LibSmartReader messages on the jack path. what 3 marks a detected signal and only
	 * silences the timeout report, and what 4 marks a complete frame, which is read and delivered.
	 */
	public final Handler mRecvHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3: // ZPMSM_SIG_DETECT
					mIsTimeOut = false;
					Log.v("ZepeNdk", "mRecvHandler : ZPMSM_SIG_DETECT");
					break;

				case 4: { // ZPMSM_SIG_COMPLETE
					Log.v("ZepeNdk", "mRecvHandler : ZPMSM_SIG_COMPLETE");
					receivedMessageA();
				}
				break;

				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	public BroadcastReceiver mHeadsetStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// state 0 means unplugged, and any other value counts as plugged whatever the
				// microphone extra says. The init listener hears the result on every broadcast,
				// including the sticky one delivered at registration.
				int state = intent.getIntExtra("state", 0);
				if (state == 0) {
					LibVariable.bHeadSet = false;
				} else {
					int mic = intent.getIntExtra("microphone", 0);
					LibVariable.bHeadSet = true;
					if (mic == 1) {
						LibVariable.bHeadSet = true;
					} else {
						Log.e("ZepeNdk", "PLUG IN1");
					}

				}
			}

			if (mInitListener != null) {
				mInitListener.onInitReaderState(LibVariable.bHeadSet);
			}
		}
	};

	/**
	 * Set to false to keep midToast from showing its toast.
	 */
	boolean bToast = true;
/*
**************************BLE***********************************
 */

	//BLE 데이터 수신 시 호출되는 리스너

    private BluetoothReceiver.OnReceivedBleDataListener recListener = new BluetoothReceiver.OnReceivedBleDataListener() {
        @Override
        public int onReceivedData(byte[] data) {
            // Every BLE frame goes through parsePacketB, which sets READY, and then to the current
            // listener; 0 is returned for every frame.
            mIsTimeOut = false;


            Packet packet = parsePacketB(data);
            if (mResultListener != null) {
				mResultListener.onCardReaderResult(packet);
			}
            return 0;
        }
    };

}
