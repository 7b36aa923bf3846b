/*
 * Holds shared constants: message codes posted between the reader's handlers, the 44.1 kHz audio
 * rate and the frame-queue limit.
 */
package zp.nicemsm.ndk;

public class ADConstants {

    public static final int ZPMSM_UNPLUG       = 0x01;
    public static final int ZPMSM_PLUG         = 0x02;
    public static final int ZPMSM_SIG_DETECT   = 0x03;
    public static final int ZPMSM_SIG_COMPLETE = 0x04;
    public static final int ZPMSM_PK_COMPLETE  = 0x05;

    public static final int RECORD_FREQ    = 44100;
    public static final int MAXIMUM_FRAME_BUFFER = 40;
}
