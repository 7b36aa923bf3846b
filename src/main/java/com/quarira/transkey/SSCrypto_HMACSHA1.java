package com.quarira.transkey;

import java.util.Arrays;

import com.dalleria.mvaccine.crypto.HmacSha1;

/** HMAC-SHA1 for the keypad's result extras, computed by the HMAC-SHA1 class of the bundled crypto package. */
public class SSCrypto_HMACSHA1 {
	/** HMAC-SHA1 of the text's bytes under the first keyLength bytes of key. */
	public static byte[] getHmacSHA1(String text, byte[] key, int keyLength) {
		HmacSha1 mac = new HmacSha1(Arrays.copyOf(key, keyLength));
		mac.update(text.getBytes());
		return mac.computeMac();
	}
}
