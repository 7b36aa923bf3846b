package com.mirenia.ktc;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The SEED block cipher (16-byte key, 16-byte block), one block at a time, done by BouncyCastle's
 * SEEDEngine. SEEDEngine makes its own round keys, so the round-key array carries the key itself
 * in its first four words (big-endian) from SeedRoundKey to SeedEncrypt and SeedDecrypt.
 */
public class SEED_KISA {

    public static void SeedRoundKey(int[] rk, byte[] key) {
        for (int i = 0; i < 4; i++) {
            rk[i] = ((key[4 * i] & 0xFF) << 24) | ((key[4 * i + 1] & 0xFF) << 16)
                    | ((key[4 * i + 2] & 0xFF) << 8) | (key[4 * i + 3] & 0xFF);
        }
    }

    public static void SeedEncrypt(byte[] in, int[] rk, byte[] out) {
        process(true, in, rk, out);
    }

    public static void SeedDecrypt(byte[] in, int[] rk, byte[] out) {
        process(false, in, rk, out);
    }

    private static void process(boolean encrypt, byte[] in, int[] rk, byte[] out) {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (rk[i / 4] >>> (24 - 8 * (i % 4)));
        }
        SEEDEngine engine = new SEEDEngine();
        engine.init(encrypt, new KeyParameter(key));
        engine.processBlock(in, 0, out, 0);
    }
}
