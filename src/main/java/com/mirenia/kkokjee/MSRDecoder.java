package com.mirenia.kkokjee;

public class MSRDecoder {
	/**
	 * A readable track 2 as the readers hand it on: ';', the card number (12 to 19 digits), '=',
	 * the expiry date (YYMM) and any further digits, then '?'.
	 */
	public static boolean isNormalData(String track) {
		return track != null && track.matches(";[0-9]{12,19}=[0-9]{4,}\\?");
	}
}
