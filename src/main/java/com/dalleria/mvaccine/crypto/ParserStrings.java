package com.dalleria.mvaccine.crypto;

/**
 * Hidden-string decoder of this package: hands back the text it is given.
 */
public final class ParserStrings {
	public static String decodeString(String s) {
		return s;
	}
}
