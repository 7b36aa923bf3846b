/*
 * Shared integer codes and callback interfaces for the card-reader library. The first group are
 * small event codes for plug state, signal and packet completion, plus two client register codes.
 * The error codes below are grouped by high byte, with each group's members told apart by the low
 * byte.
 */
package zp.msm2100nice.library;

public class Constants {

    public static final int ZPMSM_UNPLUG = 1;
    public static final int ZPMSM_PLUG = 2;
    public static final int ZPMSM_SIG_DETECT = 3;
    public static final int ZPMSM_SIG_COMPLETE = 4;
    public static final int ZPMSM_PK_COMPLETE = 5;

    public static final int ZPMSM_REGISTER_CLIENT = 9991;
    public static final int ZPMSM_UNREGISTER_CLIENT = 9992;

    /**
     * NO_ERR marks success. The general codes share high byte 0x30, the MS_ codes 0x33 and the
     * ICC_ codes 0x34.
     */
    public static final int NO_ERR = 0x3030;
    public static final int NONE_CMD_ERR = 0x3031;
    public static final int FRM_DAT_ERR = 0x3032;

    public static final int MS_BLK_ERR = 0x3331;
    public static final int MS_PRE_ERR = 0x3332;
    public static final int MS_PRY_ERR = 0x3333;
    public static final int MS_PST_ERR = 0x3334;
    public static final int MS_LRC_ERR = 0x3335;
    public static final int MS_RD_ERR = 0x3336;

    public static final int ICC_DEV_ERR = 0x3430;
    public static final int ICC_PROC_ERR= 0x3431;
    public static final int ICC_NOT_ACTIVE_ERR= 0x3432;
    public static final int ICC_NOT_PRESENT_ERR = 0x3434;

    /**
     * The state and result listeners declare the same four error callbacks. The result listener
     * adds onCardReaderResult, which receives a Packet.
     */
    public interface CardReaderStateListener {
        public void onErrorWriteReader();
        public void onErrorTimeOut();
        public void onErrorStateWorking();
        public void onErrorStateStop();
    }

    public interface CardReaderResultListener {
        public void onErrorWriteReader();
        public void onErrorTimeOut();
        public void onErrorStateWorking();
        public void onErrorStateStop();
        public void onCardReaderResult(Packet packet);
    }

    public interface CardReaderRestartListener {
        public void onCardReaderStart();
        public void onCardReaderStop();
    }

    public interface CardReaderInitListener {
        public void onInitHeadSetState(boolean isHeadsetOn);
    }
}
