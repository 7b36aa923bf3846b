package zp.msm2100nice.library;

/**
 * Process-wide static fields with no locking, shared by every reader and writer. Each starts at 0,
 * false or null until it is assigned.
 */
public class Variable {

    public static byte []	RcvDat ;
    public static int		RcvDat_Len ;
    public static byte []	RcvResp ;
    public static long		RcvStTime ;
    public static long		RcvNowTime;
    public static long		RespTime ;
    public static byte		RespStat  ;
    public static char	  	RespCode ;
	public static int 		ErrNo ;
	public static int 		Voltage ;
	public static String 	FWVersion ; // Firmware Version

    public static boolean bHeadSet;
    public static boolean bICCPresent;
    public static boolean bICCActivation;
    public static boolean bICCDevice;
    public static boolean bAutoProcess;
    public static boolean bBattWarning;

}
