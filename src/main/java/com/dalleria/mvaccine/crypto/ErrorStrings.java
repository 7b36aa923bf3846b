package com.dalleria.mvaccine.crypto;

/**
 * Hidden-string decoder of this package: hands back the text it is given.
 */
public final class ErrorStrings {
	public static String text(String s) {
		return s;
	}

	public static String decodeString(String s) {
		return s;
	}
}
