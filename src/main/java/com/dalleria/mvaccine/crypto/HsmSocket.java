package com.dalleria.mvaccine.crypto;

/**
 * Hidden-string decoder of this package: hands back the text it is given.
 */
public final class HsmSocket {
	public static String decodeText(String s) {
		return s;
	}
}
