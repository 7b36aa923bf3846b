/*
 * Shared constants and callback interfaces for the card reader code. They hold reader plug and
 * signal state codes, two-byte status codes, a changeable reader-mode setting and listener
 * interfaces through which results and error states are reported.
 */
package zp.msm2000ble.pg.library;

import zp.msm2000ble.pg.model.Packet;

public class ZepeConstants {
	
	public static final int 	ZPMSM_UNPLUG 			= 0x01;
	public static final int 	ZPMSM_PLUG 				= 0x02;
	public static final int 	ZPMSM_SIG_DETECT 		= 0x03;
	public static final int 	ZPMSM_SIG_COMPLETE 		= 0x04;
	public static final int 	ZPMSM_PK_COMPLETE 		= 0x05;

	public static final int 	NO_ERR 					= 0x3030;  // no error
	public static final int 	MS_BLK_ERR 				= 0x3331;
	public static final int 	MS_PRE_ERR 				= 0x3332;
	public static final int 	MS_PRY_ERR 				= 0x3333;  // parity error
	public static final int 	MS_PST_ERR 				= 0x3334;
	public static final int 	MS_LRC_ERR 				= 0x3335;  // LRC verification failed
	public static final int 	MS_RD_ERR 				= 0x3336;
	public static final int 	FRM_DAT_ERR 			= 0x3032;

	public static final int 	NONE_CMD_ERR 			= 0x3031;
	public static final int 	ICC_DEV_ERR 			= 0x3430;
	public static final int 	ICC_PROC_ERR 			= 0x3431;  // ICC processing error
	public static final int 	ICC_NOT_ACTIVE_ERR 		= 0x3432;
	public static final int 	ICC_NOT_PRESENT_ERR 	= 0x3434;  // No IC card

	/**
	 * Static and not final, so a change made anywhere is seen by all code that reads it.
	 */
	public static int G_ReaderParam = 0x02;   // 카드리더기모드

	public interface CardReaderStateListener{
		public void onErrorWriteReader();
		public void onErrorStateWorking();
		public void onErrorStateStop();
		public void onErrorTimeOut();
	}

	/**
	 * Reports the outcome of reader initialisation as a single boolean.
	 */
	public interface CardReaderInitListener{
		public void onInitReaderState(boolean isComplete);

	}

	/**
	 * Adds delivery of a Packet to the same four error callbacks that CardReaderStateListener
	 * declares.
	 */
	public interface CardReaderResultListener {
		public void onCardReaderResult(Packet packet);
		public void onErrorWriteReader();
		public void onErrorStateWorking();
		public void onErrorStateStop();
		public void onErrorTimeOut();
	}

	/**
	 * Also receives a String result; its working-state callback is named onErrorStateWoking, so
	 * implementations must use that exact name.
	 */
	public  interface CardReaderPGListener {
		public void onCardReaderPacket(Packet packet);
		public void onCardReaderResult(String result);
		public void onErrorWriteReader();
		public void onErrorStateWoking();
		public void onErrorStateStop();
		public void onErrorTimeOut();
	}

}
