package com.dalleria.mvaccine.crypto;

/**
 * Hidden-string decoder of this package: hands back the text it is given.
 */
public final class ResultCompare {
	public static String decode(String s) {
		return s;
	}
}
