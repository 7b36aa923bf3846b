/*
 * Connects to a BLE card reader and bridges its packets to the parent's reply handling. start
 * opens a ZepeNdk link, and each cmd override sends its command over that link with bleListener as
 * the callback. bleListener keeps the raw BLE reply in current and converts it into the parent's
 * packet type for mResultListener. The wrapper installed by setResultListener then hands current,
 * not the converted copy, to the caller's listener. Link errors skip the parent and go straight to
 * delegate.
 */
package com.mirenia.ktc;

import android.app.Activity;

import zp.msm2000ble.pg.library.ZepeConstants;
import zp.msm2000ble.pg.library.ZepeNdk;
import zp.msm2000ble.pg.model.Packet;
import zp.msm2100nice.library.CommonPacket;
import zp.msm2100nice.library.Constants;
import zp.msm2100nice.library.ErrorPacket;

/**
 * ICZepeReader over BLE: the same commands and reply handling, sent through the BLE ZepeNdk to
 * the reader named by deviceName and address. Replies are handed to ICZepeReader's parsing, then
 * to the result listener as they came; the link's errors go to the result listener directly.
 */
public class ICZepeReaderBLE extends ICZepeReader {
	private Activity activity;
	private ZepeConstants.CardReaderInitListener initListener;
	private String deviceName;
	private String address;
	private ZepeNdk mBle;
	private ZepeConstants.CardReaderResultListener delegate = null;
	/** The reply being parsed, handed to the result listener once ICZepeReader has read it. */
	private Packet current;

	/**
	 * Only stores the link settings; nothing connects until start is called.
	 */
	public ICZepeReaderBLE(Activity activity, ZepeConstants.CardReaderInitListener l, String deviceName, String address) {
		super(activity, null);
		this.activity = activity;
		this.initListener = l;
		this.deviceName = deviceName;
		this.address = address;
	}

	/**
	 * Connects to the reader; the init listener hears when it is ready.
	 */
	@Override
	public void start() {
		// A second start while a link is open does nothing; after stop the field is null again, so
		// start opens a fresh ZepeNdk.
		if (mBle == null) {
			mBle = new ZepeNdk(activity, initListener);
			mBle.Open(deviceName, address);
		}
	}

	@Override
	public void stop() {
		if (mBle != null) {
			mBle.Close();
			// Clearing the field turns every later command into a no-op and lets start reconnect.
			mBle = null;
		}
	}

	@Override
	public void destroy() {
		stop();
	}

	/**
	 * delegate keeps the listener so bleListener can pass it link errors; the wrapper given to the
	 * parent turns the parent's converted result back into the BLE packet.
	 */
	public void setResultListener(final ZepeConstants.CardReaderResultListener l) {
		delegate = l;
		super.setResultListener(new Constants.CardReaderResultListener() {
			@Override
			public void onCardReaderResult(zp.msm2100nice.library.Packet packet) {
				// The packet argument is ignored: current holds the raw BLE reply that bleListener
				// stored just before handing the converted copy to the parent.
				l.onCardReaderResult(current);
			}

			@Override
			public void onErrorStateStop() {
				l.onErrorStateStop();
			}

			@Override
			public void onErrorWriteReader() {
				l.onErrorWriteReader();
			}

			@Override
			public void onErrorTimeOut() {
				l.onErrorTimeOut();
			}

			@Override
			public void onErrorStateWorking() {
				l.onErrorStateWorking();
			}
		});
	}

	private ZepeConstants.CardReaderResultListener bleListener = new ZepeConstants.CardReaderResultListener() {
		@Override
		public void onCardReaderResult(Packet packet) {
			// This must be set before the call below, because the wrapper reads current during
			// that call.
			current = packet;
			// Only the error part and the common part are copied, so the parent's parsing sees
			// nothing else of the reply.
			zp.msm2100nice.library.Packet reply = new zp.msm2100nice.library.Packet();
			if (packet.getEPacket() != null) {
				reply.setEPacket(new ErrorPacket(packet.getEPacket().getErrorNo(),
						packet.getEPacket().getErrorDescription(), packet.getEPacket().getErrorMessage()));
			}
			if (packet.getCommonPacket() != null) {
				reply.setCommonPacket(new CommonPacket(packet.getCommonPacket().getcommandResult(),
						packet.getCommonPacket().getHexTrackData(), packet.getCommonPacket().getAxciiTrackData()));
			}
			mResultListener.onCardReaderResult(reply);
		}

		@Override
		public void onErrorWriteReader() {
			// Errors that arrive before setResultListener has been called are dropped.
			if (delegate != null) delegate.onErrorWriteReader();
		}

		@Override
		public void onErrorStateWorking() {
			if (delegate != null) delegate.onErrorStateWorking();
		}

		@Override
		public void onErrorStateStop() {
			if (delegate != null) delegate.onErrorStateStop();
		}

		@Override
		public void onErrorTimeOut() {
			if (delegate != null) delegate.onErrorTimeOut();
		}
	};

	@Override
	protected void cmdGetBattery() {
		// While no link is open, a command is dropped with no reply and no error callback.
		if (mBle != null) mBle.cmdGetBattery(bleListener);
	}
	@Override
	protected void cmdGetSystemInfo() {
		if (mBle != null) mBle.cmdGetSystemInfo(bleListener);
	}
	@Override
	protected void cmdMutualF1Msk(byte[] data) {
		if (mBle != null) mBle.cmdMutualF1Msk(data, bleListener);
	}
	@Override
	protected void cmdMutualF2Init(byte[] data) {
		if (mBle != null) mBle.cmdMutualF2Init(data, bleListener);
	}
	@Override
	protected void cmdMutualF3Complete(byte[] data) {
		if (mBle != null) mBle.cmdMutualF3Complete(data, bleListener);
	}
	@Override
	protected void cmdIntegrity() {
		if (mBle != null) mBle.cmdIntegrity(bleListener);
	}
	@Override
	protected void cmdSafecardKeySync(byte[] data) {
		if (mBle != null) mBle.cmdSafecardKeySync(data, bleListener);
	}
	@Override
	protected void cmdSafecardKeyDownload(byte[] data) {
		if (mBle != null) mBle.cmdSafecardKeyDownload(data, bleListener);
	}
	@Override
	protected void cmdSafecardTransaction(byte[] data) {
		if (mBle != null) mBle.cmdSafecardTransaction(data, bleListener);
	}
	@Override
	protected void cmdMSFallBack(byte[] data) {
		if (mBle != null) mBle.cmdMSFallBack(data, bleListener);
	}
}
