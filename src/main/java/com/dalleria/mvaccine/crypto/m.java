package com.dalleria.mvaccine.crypto;

/**
 * Hidden-string decoder of this package: hands back the text it is given.
 */
public final class m {
	public static String anyValidIdentifierName(String s) {
		return s;
	}
}
