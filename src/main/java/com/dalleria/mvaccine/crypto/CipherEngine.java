/*
 * Derives a SEED key from a password and salt and runs SEED-CBC with padding through seedCbc.
 * unwrap encrypts and decryptStream decrypts using the iterated SHA-1 derivation. In that
 * derivation the IV depends on the mode, which must be set with setMode before the call.
 * decryptBlocks uses PBKDF2 instead, with the IV passed to the one-argument constructor.
 */
package com.dalleria.mvaccine.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Password-based SEED-CBC cipher of the encrypted private-key files (PKCS#5 padding). Mode 15: key and IV
 * from a PBKDF1-SHA1 key (IV = SHA-1 of its last four bytes); mode 4: the same key with the fixed IV of that
 * scheme; {@link #decryptBlocks}: a PBKDF2-HMAC-SHA1 key with the IV given to the constructor.
 */
public final class CipherEngine {

    private static final byte[] FIXED_IV = "0123456789012345".getBytes();

    /**
     * Any value other than 4 takes the derived IV, so the default 15 and unknown modes behave the
     * same.
     */
    private int mode = 15;

    private byte[] iv;

    public CipherEngine() {
    }

    public CipherEngine(byte[] iv) {
        this.iv = iv;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] unwrap(byte[] data, byte[] password, byte[] salt, int iterations) throws CryptoException {
        return passwordCipher(true, data, password, salt, iterations);
    }

    public byte[] decryptStream(byte[] data, byte[] password, byte[] salt, int iterations) throws CryptoException {
        return passwordCipher(false, data, password, salt, iterations);
    }

    public byte[] decryptBlocks(byte[] data, byte[] password, byte[] salt, int iterations) throws CryptoException {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator();
        generator.init(password, salt, iterations);
        // 128 bits yields the 16-byte key that SEED takes.
        KeyParameter key = (KeyParameter) generator.generateDerivedParameters(128);
        return seedCbc(false, data, key.getKey(), iv);
    }

    private byte[] passwordCipher(boolean encrypt, byte[] data, byte[] password, byte[] salt, int iterations)
            throws CryptoException {
        Sha1Digest sha1 = new Sha1Digest();
        // The first hash input is the password followed by the salt, and each iteration hashes the
        // previous result. So 1 iteration gives SHA-1(password || salt), and 2 iterations hash
        // that 20-byte result once more.
        byte[] derived = new byte[password.length + salt.length];
        System.arraycopy(password, 0, derived, 0, password.length);
        System.arraycopy(salt, 0, derived, password.length, salt.length);
        for (int i = 0; i < iterations; i++) {
            derived = sha1.digest(derived);
        }
        // Of the 20-byte SHA-1 result, bytes 0 to 15 form the key. Bytes 16 to 19 are hashed
        // again, and the first 16 bytes of that second hash form the IV.
        byte[] key = new byte[16];
        System.arraycopy(derived, 0, key, 0, 16);
        byte[] blockIv = FIXED_IV;
        if (mode != 4) {
            byte[] tail = new byte[4];
            System.arraycopy(derived, 16, tail, 0, 4);
            blockIv = new byte[16];
            System.arraycopy(sha1.digest(tail), 0, blockIv, 0, 16);
        }
        return seedCbc(encrypt, data, key, blockIv);
    }

    private static byte[] seedCbc(boolean encrypt, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize allows room for padding, so the result is cut to the length that
        // processBytes and doFinal report, which is shorter once decryption strips the padding.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            length += cipher.doFinal(out, length);
        } catch (InvalidCipherTextException e) {
            // A bad padding on decryption, as a wrong password usually produces, ends up here as a
            // CryptoException.
            throw new CryptoException(e.toString());
        }
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        return result;
    }
}
