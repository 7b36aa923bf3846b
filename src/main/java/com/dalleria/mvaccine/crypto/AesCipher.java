/*
 * Encrypts or decrypts with AES-CBC without padding, so data must be a multiple of 16 bytes, the
 * key 16, 24 or 32 bytes and the IV 16 bytes. Both methods share run, which builds a fresh Cipher
 * on each call.
 */
package com.dalleria.mvaccine.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode over whole 16-byte blocks; the callers add and strip their own padding.
 */
public final class AesCipher {

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return run(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] run(int mode, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            // A JCE failure such as a bad key length is rethrown as CryptoException carrying only
            // its text.
            throw new CryptoException(e.toString());
        }
    }
}
