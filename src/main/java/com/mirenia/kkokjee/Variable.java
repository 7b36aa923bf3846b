/*
 * Process-wide mutable static fields for reader state: error numbers, status flags, voltage, error
 * and data for three tracks, raw response bytes and timestamps. Nothing here synchronizes or
 * resets them, so each value persists until some code assigns it again.
 */
package com.mirenia.kkokjee;

public class Variable 
{
		//ERROR 
		public static int ErrNo = 0;
		
		public static byte[] RcvResp;
		
		// 상태 정보
		public static boolean bHeadSet = false;
		public static boolean bICCPresent = false;
		public static boolean bBattWarning = false;
		public static boolean bICCDevice = false;
		public static boolean bAutoProcess = false;
		public static boolean bICCActivation = false;
		
		public static int Voltage = 0;
		public static long RespTime = 0;
		
		public static int T1ErrNo = 0;
		public static String T1Dat;
		
		public static int T2ErrNo = 0;
		public static String T2Dat;
		
		public static int T3ErrNo = 0;
		public static String T3Dat;
		
		public static byte[] RcvDat;
		public static int RcvDat_Len = 0;
		public static byte RespStat = 0;
		public static char RespCode = 0;
		
		public static long RcvNowTime = 0;
		public static long RcvStTime = 0;
		
		public static String FWVersion; 
}
