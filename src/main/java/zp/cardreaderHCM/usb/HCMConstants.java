/*
 * Shared constants and callback types for the reader link: client request codes, completion and
 * detect signals, ASCII control bytes used to frame messages, two-character error codes packed
 * into ints, a three-value reader state, and three listener interfaces. Several error names are
 * aliases with equal values, so code comparing codes matches either name.
 */
package zp.cardreaderHCM.usb;

import zp.cardreaderHCM.model.Packet;

/**
 * HCM Definition
 */
public class HCMConstants {
	/**
	 * The two client codes are distinct from each other and from the signal values 0 and 1 below.
	 */
	public static final int ZPMSM_REGISTER_CLIENT = 9991;
	public static final int ZPMSM_UNREGISTER_CLIENT = 9992;

	public static final int ZPMSM_SIG_COMPLETE = 0;
	public static final int ZPMSM_SIG_DETECT = 1;
	
	// GLOBAL COMMAND
	public static final byte SOH = 0x01;
	/**
	 * Standard ASCII control characters; NAK is 0x15, not the value after ACK.
	 */
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;
	public static final byte EOT = 0x04;
	public static final byte ENQ = 0x05;
	public static final byte ACK = 0x06;
	public static final byte NAK = 0x15;
	
	// ERROR CODE STRING (두 자리 ASCII 코드)
	public static final int NO_ERR = 0x00003030;      // "00", No Error
	/**
	 * Each code packs two ASCII characters into the low two bytes with the first character in the
	 * higher byte, as 0x3031 gives "01".
	 */
	public static final int NONE_CMD_ERR = 0x00003031;// "01", None Command Error
	public static final int FRM_DAT_ERR = 0x00003032;	// "02", Frame Data Error
	public static final int ICC_DEV_ERR = 0x00003430;
	public static final int ICC_PROC_ERR = 0x00003431;
	public static final int ICC_NOT_ACTIVE_ERR = 0x00003432;
	/**
	 * ICC_NOT_PRESENT_ERR and ERROR_ICC_NOT_PRESENT share one value, as do the other ICC pairs, so
	 * one switch can list only one name of each pair as a case label.
	 */
	public static final int ICC_NOT_PRESENT_ERR = 0x00003434;
	public static final int ERROR_ICC_NOT_PRESENT = 0x00003434;
	public static final int ERROR_ICC_NOT_ACTIVATION = 0x00003432;
	public static final int ERROR_ICC_PROCESS = 0x00003431;
	public static final int ERROR_ICC_DEVICE = 0x00003430;
	public static final int MS_BLK_ERR = 0x00003331;
	public static final int MS_PRE_ERR = 0x00003332;
	public static final int MS_PRY_ERR = 0x00003333;
	public static final int MS_LRC_ERR = 0x00003335;
	public static final int MS_PST_ERR = 0x00003334;
	public static final int MS_RD_ERR = 0x00003336;
	
	/**
	 * These repeat earlier values: ERROR_NO, ERROR_COMMEND and ERROR_COMMEND_DATA equal NO_ERR,
	 * NONE_CMD_ERR and FRM_DAT_ERR, and the blank through MS-read names equal the MS_ codes.
	 */
	public static final int ERROR_NO = 0x00003030;
	public static final int ERROR_COMMEND = 0x00003031;
	public static final int ERROR_COMMEND_DATA = 0x00003032;
	public static final int ERROR_SYSTEM_MEMORY = 0x00003033;
	public static final int ERROR_BLANK = 0x00003331;
	public static final int ERROR_PRE_AMBLE = 0x00003332;
	public static final int ERROR_PARITY = 0x00003333;
	public static final int ERROR_POST_AMBLE = 0x00003334;
	public static final int ERROR_LRC = 0x00003335;
	public static final int ERROR_MS_READ = 0x00003336;
	public static final int ERROR_BCC = 0x00003939;

	//Reader State
	public enum CardReaderState {
		READY, STOP, WORKING
	}
	
	public interface CardReaderResultListener {
		public void onCardReaderResult(Packet result);
	}
	
    public interface CardReaderMSRListener {
    	public void setUARTInfo(boolean isNegativeResult);
    	public void onCardReaderResult(String result);
    	public void onCardStatusPacket(Packet status);
    	public void onCardReaderPacket(String result);
    }
    
    public interface CardReaderStateListener {
    	public void onErrorTimeOut();
    	public void onErrorStateWoking();
    	public void onErrorStateStop();
    	public void onErrorWriteReader();
    }
}
