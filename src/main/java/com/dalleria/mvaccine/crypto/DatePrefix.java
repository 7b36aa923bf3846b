package com.dalleria.mvaccine.crypto;

/**
 * Hidden-string decoder of this package: hands back the text it is given.
 */
public final class DatePrefix {
	public static String decodeString(String s) {
		return s;
	}

	public static String prefix(String s) {
		return s;
	}

	public static String text(String s) {
		return s;
	}
}
