package zp.cardreader.libmsm;

public class Constants {

  /**
   * ADDecode multiplies this by frameSize to size its sample buffer.
   */
  public static final int MAXIMUM_FRAME_BUFFER = 40;

  // Recording sample rate in Hz
  public static final int RECORD_FREQ = 44100;

  /**
   * Handler message codes. SIG_DETECT and SIG_COMPLETE are forwarded to the caller's handler.
   */
  public static final int ZPMSM_UNPLUG = 1;// 0x01

  public static final int ZPMSM_PLUG = 2;// 0x02

  public static final int ZPMSM_SIG_DETECT = 3;// 0x03

  public static final int ZPMSM_SIG_COMPLETE = 4;// 0x04

  public static final int ZPMSM_PK_COMPLETE = 5;// 0x05
}
