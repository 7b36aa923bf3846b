/*
 * Shared integer codes: status codes returned by a card reader, plus client registration and event
 * codes. Nothing here acts on them; meaning comes only from the code that compares against these
 * values.
 */
package com.mirenia.kkokjee;

public class Constants {


	// 리더기 오류 코드
	public static final int NO_ERR			= 0x3030;
	public static final int NONE_CMD_ERR	= 0x3031;
	public static final int FRM_DAT_ERR		= 0x3032;
	public static final int MS_BLK_ERR		= 0x3331;
	public static final int MS_PRE_ERR		= 0x3332;
	public static final int MS_PRY_ERR		= 0x3333;
	public static final int MS_PST_ERR		= 0x3334;
	public static final int MS_LRC_ERR		= 0x3335;
	public static final int MS_RD_ERR		= 0x3336;
	public static final int ICC_DEV_ERR		= 0x3430;
	public static final int ICC_PROC_ERR	= 0x3431;
	public static final int ICC_NOT_ACTIVE_ERR = 0x3432;
	public static final int ICC_NOT_PRESENT_ERR = 0x3434;

	/**
	 * The two registration codes (9991, 9992) and the five event codes below (1 to 5) fall in
	 * separate ranges, so no value is shared between the groups.
	 */
	public static final int ZPMSM_REGISTER_CLIENT = 9991;
	public static final int ZPMSM_UNREGISTER_CLIENT = 9992;

	public static final int ZPMSM_UNPLUG = 1;
	public static final int ZPMSM_PLUG = 2;
	public static final int ZPMSM_SIG_DETECT = 3;
	public static final int ZPMSM_SIG_COMPLETE = 4;
	public static final int ZPMSM_PK_COMPLETE = 5;
}
