package com.dalleria.mvaccine.crypto;

/**
 * Hidden-string decoder of this package: hands back the text it is given.
 */
public final class PrivateKeyStrings {
	public static String unscramble(String s) {
		return s;
	}
}
