package com.dalleria.mvaccine.crypto;

/**
 * Keyed digest of a signer: HMAC-SHA1, keyed with the random value kept beside the signer's private key,
 * over the certificate followed by the given text (none when null).
 */
public final class HmacCalculator {

    public byte[] compute(byte[] certBytes, SignedPayload keyInfo, String text) {
        HmacSha1 mac = new HmacSha1(keyInfo.getSignature());
        mac.update(certBytes);
        if (text != null) {
            mac.update(text.getBytes());
        }
        return mac.computeMac();
    }
}
