package com.dalleria.mvaccine.crypto;

/**
 * Hidden-string decoder of this package: hands back the text it is given.
 */
public final class ub {
	public static String L(String s) {
		return s;
	}
}
