/*
 * Holds static state shared across the process by the reader classes: headset and recording flags,
 * the phone model, the audio settings and frame size set by MSMAudio, the frame buffer the
 * recording thread fills, saved volumes and the last response.
 */
package zp.nicemsm.ndk;

public class LibVariable {

    public static byte[] RcvDat;
    public static int RcvDat_Len;
    public static byte[] RcvResp;
    public static int RcvErrRty;
    public static boolean bResp;
    public static boolean bICCDevice;
    public static boolean bRecord;
    public static boolean bICCPresent;
    public static boolean bICCActivation;
    public static boolean bBattWarning;
    public static boolean bHeadSet;
    public static int Voltage;
    public static String FWVersion;
    public static long RespTime;
    public static String AndroidVersion;

    public static String PhoneModel;
    public static int audioFormat;
    public static int channelConfig;
    public static int frameSize;
    public static short[] frameBuff;
    /**
     * param1 selects the recording mode and source in setAudioConfig, and setVolume subtracts
     * param2 from the maximum volume.
     */
    public static int param1;
    public static int param2;
    public static int currentVol;
    public static int maxVol;

    public static int TimeOutRty;
    public static long RcvStTime;
    public static long RcvNowTime;

    public static char RespCode;
    public static int ErrNo;
    public static byte RespStat;
    public static boolean bRespTimeOut;
    public static boolean bFirstRcvPk;
    public static boolean bICCAutoProcess;
}
