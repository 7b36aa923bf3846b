/*
 * Holds the library's shared state as static fields that LibSmartReader, ADModule, ADDecode and
 * MSMAudio read and write from several threads.
 */
package zp.cardreader.libmsm;

public class LibVariable {

  /**
   * The recording loop runs only while this is true; endProc clears it.
   */
  public static boolean bRecord;

  /**
   * Set by MSMAudio.setAudioConfig; it sizes frameBuff and ADDecode's sample buffer.
   */
  public static int frameSize;

  public static int channelConfig;

  public static int audioFormat;

  public static short[] frameBuff;

  public static long RcvStTime;

  public static long RcvNowTime;

  public static long RespTime;

  public static boolean bRespTimeOut;

  public static int Voltage;

  /**
   * Counts consecutive failed responses; Open and a successful response reset it.
   */
  public static int RcvErrRty;

  public static int RcvDat_Len;

  public static byte[] RcvDat;

  public static int TimeOutRty;

  public static boolean bICCAutoProcess;

  /**
   * Number of steps below the maximum volume that setVolume uses.
   */
  public static int param2;

  public static byte RespStat;

  public static char RespCode;

  public static String T1Data;

  public static int T1ErrNo;

  public static String T2Data;

  public static int T2ErrNo;

  public static String T3Data;

  public static int T3ErrNo;

  public static int ErrNo;

  public static byte[] RcvResp;

  public static boolean bICCActivation;

  public static String PhoneModel;

  public static String AndroidVersion;

  public static boolean bICCPresent;

  public static String FWVersion;

  public static boolean bICCDevice;

  /**
   * Saved by powerOn and restored by endProc.
   */
  public static int currentVol;

  public static int maxVol;

  /**
   * Chooses the audio mode and recording source in MSMAudio.getCondition.
   */
  public static int param1;

  public static boolean bHeadSet;

  public static boolean bBattWarning;
}
