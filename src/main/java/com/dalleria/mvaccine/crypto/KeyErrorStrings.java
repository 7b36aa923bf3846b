package com.dalleria.mvaccine.crypto;

import java.security.SecureRandom;

/**
 * Hidden-string decoder of this package (the static methods hand back the text they are given), and the
 * message codec of the HSM session: Base64 on the wire, HMAC-SHA1 digests and random nonces.
 */
public final class KeyErrorStrings {

	public static String lookup(String s) {
		return s;
	}

	public static String text(String s) {
		return s;
	}

	public static String get(String s) {
		return s;
	}

	public static String decode(String s) {
		return s;
	}

	public byte[] encode(byte[] data) {
		return Base64Util.encode(data);
	}

	public byte[] decode(byte[] data) {
		return Base64Util.decode(data);
	}

	// A reply to the hello: its decoded length, -100 when nothing came back (the caller says hello again)
	public int check(byte[] response) {
		if (response == null || response.length == 0) {
			return -100;
		}
		return decode(response).length;
	}

	public byte[] hmac(byte[] key, byte[] data) {
		HmacSha1 mac = new HmacSha1(key);
		mac.update(data);
		return mac.computeMac();
	}

	// A fresh 20-byte nonce, encoded for the wire
	public byte[] random() {
		byte[] nonce = new byte[20];
		new SecureRandom().nextBytes(nonce);
		return encode(nonce);
	}
}
