/*
 * Derives session keys from a challenge exchange with a reader, using the SEED block cipher
 * (16-byte blocks, 32-word round keys). Two 8-byte challenges from this side (RNDP1, RNDP2) are
 * paired with two 8-byte reader values (RNDR1, RNDR2). Each pair is shuffled into a 16-byte seed
 * and encrypted. The calls form a chain: setDIK supplies the key for generateMSK, MSK keys
 * generateASK, and ASK keys the encryption, verification and decryption methods. The seed buffers
 * and encryptedRNDP2R2 are shared instance state, so each step overwrites what an earlier step
 * left there.
 */
package com.mirenia.ktc;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

public class NiceMutualAuth {
    /**
     * Static, so every instance draws its challenges from the same SecureRandom.
     */
    private static Random rnd = new SecureRandom();
    private byte[] bSeed1 = new byte[8];
    private byte[] bSeed2 = new byte[8];
    /**
     * Scratch block rebuilt by each generateBSEED12 variant just before it is encrypted, so its
     * contents only reflect the most recent key step.
     */
    private byte[] bSeed12 = new byte[16];
    /**
     * Holds the 16 bytes passed to setDIK and serves only as the SEED key for generateMSK, so
     * setDIK must be called before generateMSK.
     */
    private byte[] csn = new byte[16];
    private byte[] msk = new byte[16];
    private byte[] ask = new byte[16];
    private byte[] encryptedRNDP2R2 = new byte[16];
    private byte[] decryptedRNDP2R2 = new byte[16];
    /**
     * Stays null until the first getter call, then keeps that value for the life of the instance.
     */
    public byte[] RNDP1 = null;
    public byte[] RNDP2 = null;
    public byte[] RNDR1 = null;
    public byte[] RNDR2 = null;

    /**
     * Every character comes from a 36-symbol ASCII alphabet, so ISO-8859-1 encoding gives exactly
     * 8 bytes. Later calls return the same cached array rather than a new challenge.
     */
    public byte[] getRNDP1() throws KTCException {
        if (this.RNDP1 == null) {
            try {
                this.RNDP1 = this.randomString(8).getBytes("ISO_8859_1");
            } catch (Exception e) {
                throw new KTCException(e.getMessage(), e);
            }
        }

        return this.RNDP1;
    }

    public byte[] getRNDP2() throws KTCException {
        if (this.RNDP2 == null) {
            try {
                this.RNDP2 = this.randomString(8).getBytes("ISO_8859_1");
            } catch (Exception e) {
                throw new KTCException(e.getMessage(), e);
            }
        }

        return this.RNDP2;
    }

    public void setRNDR1(String value) throws KTCException {
        byte[] bytes = null;

        try {
            bytes = value.getBytes("ISO_8859_1");
        } catch (Exception e) {
            throw new KTCException(e.getMessage(), e);
        }

        this.setRNDR1(bytes);
    }

    public void setRNDR2(String value) throws KTCException {
        byte[] bytes = null;

        try {
            bytes = value.getBytes("ISO_8859_1");
        } catch (Exception e) {
            throw new KTCException(e.getMessage(), e);
        }

        this.setRNDR2(bytes);
    }

    /**
     * The buffer is allocated once and later calls copy into it, so an array already returned by
     * getRNDR1 sees the new value.
     */
    public void setRNDR1(byte[] data) throws KTCException {
        if (data.length != 8) {
            throw new KTCException("RND값들은 8자리이어야 합니다");
        } else {
            if (this.RNDR1 == null) {
                this.RNDR1 = new byte[8];
            }

            Common.arraycopy(this.RNDR1, data, data.length);
        }
    }

    public void setRNDR2(byte[] data) throws KTCException {
        if (data.length != 8) {
            throw new KTCException("RND값들은 8자리이어야 합니다");
        } else {
            if (this.RNDR2 == null) {
                this.RNDR2 = new byte[8];
            }

            Common.arraycopy(this.RNDR2, data, data.length);
        }
    }

    public byte[] getRNDR1() {
        return this.RNDR1;
    }

    public byte[] getRNDR2() {
        return this.RNDR2;
    }

    /**
     * Stores the caller's array itself, so a later encrypt call that writes this field writes into
     * that array.
     */
    public void setEncryptedAlg1(byte[] encryptedRNDP2R2) {
        this.encryptedRNDP2R2 = encryptedRNDP2R2;
    }

    public byte[] getEncryptedAlg2() {
        return this.encryptedRNDP2R2;
    }

    public byte[] getEncryptedAlg1() {
        return this.encryptedRNDP2R2;
    }

    /**
     * Draws each character uniformly from 0–9 and A–Z using the shared SecureRandom.
     */
    public String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);

        for(int i = 0; i < length; ++i) {
            builder.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(rnd.nextInt(36)));
        }

        return builder.toString();
    }

    public String getRandomNumber() {
        return this.randomString(8);
    }

    // bSeed12 = bSeed2[0..4) | bSeed1[4..8) | bSeed1[0..4) | bSeed2[4..8)
    private void generateBSEED12ForMSK() {
        // Example: with bSeed1 "ABCDEFGH" and bSeed2 "12345678", this yields "1234EFGHABCD5678".
        int i;
        for(i = 0; i < 4; ++i) {
            this.bSeed12[i] = this.bSeed2[i];
        }

        for(i = 4; i < 8; ++i) {
            this.bSeed12[i] = this.bSeed1[i];
        }

        for(i = 8; i < 12; ++i) {
            this.bSeed12[i] = this.bSeed1[i - 8];
        }

        for(i = 12; i < 16; ++i) {
            this.bSeed12[i] = this.bSeed2[i - 8];
        }

    }

    // bSeed12 = bSeed2[0..4) | bSeed1[4..8) | bSeed2[4..8) | bSeed1[0..4)
    private void generateBSEED12ForASK() {
        // With the same inputs this yields "1234EFGH5678ABCD". It differs from the MSK layout only
        // in the order of the last two quarters.
        int i;
        for(i = 0; i < 4; ++i) {
            this.bSeed12[i] = this.bSeed2[i];
        }

        for(i = 4; i < 8; ++i) {
            this.bSeed12[i] = this.bSeed1[i];
        }

        for(i = 8; i < 12; ++i) {
            this.bSeed12[i] = this.bSeed2[i - 4];
        }

        for(i = 12; i < 16; ++i) {
            this.bSeed12[i] = this.bSeed1[i - 12];
        }

    }

    // bSeed12 = bSeed1[0..4) | bSeed2[4..8) | bSeed1[4..8) | bSeed2[0..4)
    private void generateBSEED12ForAlg2() {
        // With the same inputs this yields "ABCD5678EFGH1234".
        int i;
        for(i = 0; i < 4; ++i) {
            this.bSeed12[i] = this.bSeed1[i];
        }

        for(i = 4; i < 8; ++i) {
            this.bSeed12[i] = this.bSeed2[i];
        }

        for(i = 8; i < 12; ++i) {
            this.bSeed12[i] = this.bSeed1[i - 4];
        }

        for(i = 12; i < 16; ++i) {
            this.bSeed12[i] = this.bSeed2[i - 12];
        }

    }

    public byte[] getBSEED1() {
        return this.bSeed1;
    }

    public void setBSEED1(String value) throws KTCException {
        byte[] bytes = null;

        try {
            bytes = value.getBytes("ISO_8859_1");
        } catch (UnsupportedEncodingException e) {
            throw new KTCException(e.getMessage(), e);
        }

        this.setBSEED1(bytes);
    }

    public void setBSEED1(byte[] data) throws KTCException {
        if (data.length != 8) {
            throw new KTCException("BSEED1의 데이터는 8바이트이어야 합니다");
        } else {
            Common.arraycopy(this.bSeed1, data, data.length);
        }
    }

    public void setBSEED2(String value) throws KTCException {
        byte[] bytes = null;

        try {
            bytes = value.getBytes();
        } catch (Exception e) {
            throw new KTCException(e.getMessage(), e);
        }

        this.setBSEED2(bytes);
    }

    public void setBSEED2(byte[] data) throws KTCException {
        if (data.length != 8) {
            throw new KTCException("BSEED2의 데이터는 8바이트이어야 합니다");
        } else {
            Common.arraycopy(this.bSeed2, data, data.length);
        }
    }

    public void setDIK(String value) throws KTCException {
        byte[] bytes = null;

        try {
            bytes = value.getBytes();
        } catch (Exception e) {
            throw new KTCException(e.getMessage(), e);
        }

        this.setDIK(bytes);
    }

    /**
     * Exactly 16 bytes are required because this value becomes the SEED key for generateMSK.
     */
    public void setDIK(byte[] data) throws KTCException {
        if (data.length != 16) {
            throw new KTCException("DIK의 데이터는 16바이트이어야 합니다");
        } else {
            Common.arraycopy(this.csn, data, data.length);
        }
    }

    public byte[] getMSK() {
        return this.msk;
    }

    public byte[] getASK() {
        return this.ask;
    }

    /**
     * Requires setRNDR1 and setDIK beforehand. If RNDP1 has not been generated yet, this creates
     * it.
     */
    public void generateMSK() throws KTCException {
        if (this.getRNDR1() == null) {
            throw new KTCException("RNDR1값이 리더기에서 전달되어야 합니다");
        } else {
            // Loads the seed halves from this side's and the reader's first challenges. This
            // overwrites whatever an earlier step left in bSeed1 and bSeed2.
            this.setBSEED1(this.getRNDP1());
            this.setBSEED2(this.getRNDR1());
            this.generateBSEED12ForMSK();
            byte[] input = new byte[16];
            Common.arraycopy(input, this.bSeed12, this.bSeed12.length);

            try {
                int[] roundKey = new int[32];
                // Expands the 16-byte DIK into SEED round keys, then encrypts the shuffled seed
                // into msk.
                SEED_KISA.SeedRoundKey(roundKey, this.csn);
                SEED_KISA.SeedEncrypt(input, roundKey, this.msk);
            } catch (Exception e) {
                throw new KTCException(e.getMessage(), e);
            }
        }
    }

    /**
     * Requires setRNDR2 and a prior generateMSK, because MSK is the key here. This call fixes
     * RNDP2 if it is still unset.
     */
    public void generateASK() throws KTCException {
        if (this.getRNDR2() == null) {
            throw new KTCException("RNDR1값이 리더기에서 전달되어야 합니다");
        } else {
            this.setBSEED1(this.getRNDP2());
            this.setBSEED2(this.getRNDR2());
            this.generateBSEED12ForASK();
            byte[] input = new byte[16];
            Common.arraycopy(input, this.bSeed12, this.bSeed12.length);

            try {
                int[] roundKey = new int[32];
                // Keyed with msk, so a stale or ungenerated MSK silently produces a different ASK.
                SEED_KISA.SeedRoundKey(roundKey, this.msk);
                SEED_KISA.SeedEncrypt(input, roundKey, this.ask);
            } catch (Exception e) {
                throw new KTCException(e.getMessage(), e);
            }
        }
    }

    /**
     * Recomputes ASK first, then encrypts RNDR2 followed by RNDP2 under it. That is the exact
     * plaintext verifyASKEncryptedData expects after decryption.
     */
    public void testFunctionForEncryptedAlg1() throws KTCException {
        this.generateASK();
        byte[] input = new byte[16];
        // Bytes 0–7 take RNDR2 and bytes 8–15 take RNDP2.
        Common.arraycopy(input, this.RNDR2, this.RNDR2.length);
        Common.arraycopy_offset(input, 8, this.RNDP2, 0, this.RNDP2.length);

        try {
            int[] roundKey = new int[32];
            SEED_KISA.SeedRoundKey(roundKey, this.ask);
            SEED_KISA.SeedEncrypt(input, roundKey, this.encryptedRNDP2R2);
            Common.log(input);
            Common.log(this.encryptedRNDP2R2);
        } catch (Exception e) {
            throw new KTCException(e.getMessage(), e);
        }
    }

    /**
     * Needs ASK from generateASK, since it is the encryption key here; this method does not
     * recompute it. The result overwrites encryptedRNDP2R2.
     */
    public void encryptWithAlg2() throws KTCException {
        if (this.getRNDR2() == null) {
            throw new KTCException("RNDR1값이 리더기에서 전달되어야 합니다");
        } else {
            this.setBSEED1(this.getRNDP2());
            this.setBSEED2(this.getRNDR2());
            // Uses the third seed layout, in which RNDP2's first half leads the block instead of
            // RNDR2's.
            this.generateBSEED12ForAlg2();
            byte[] input = new byte[16];
            Common.arraycopy(input, this.bSeed12, this.bSeed12.length);

            try {
                int[] roundKey = new int[32];
                SEED_KISA.SeedRoundKey(roundKey, this.ask);
                SEED_KISA.SeedEncrypt(input, roundKey, this.encryptedRNDP2R2);
                Common.log(input);
                Common.log(this.encryptedRNDP2R2);
            } catch (Exception e) {
                throw new KTCException(e.getMessage(), e);
            }
        }
    }

    // Decrypts the reader's response with ASK and checks it equals RNDR2 | RNDP2.
    public boolean verifyASKEncryptedData() throws KTCException {
        // Any failure, including an uninitialised RNDR2 or RNDP2, reaches the catch below and is
        // rethrown as KTCException.
        try {
            byte[] encrypted = new byte[16];
            byte[] decrypted = new byte[16];
            Common.arraycopy(encrypted, this.encryptedRNDP2R2, this.encryptedRNDP2R2.length);
            Common.log(encrypted);
            int[] roundKey = new int[32];
            SEED_KISA.SeedRoundKey(roundKey, this.ask);
            // Decrypts the stored ciphertext with ASK. The copy in encrypted serves only for
            // logging.
            SEED_KISA.SeedDecrypt(this.encryptedRNDP2R2, roundKey, decrypted);
            Common.log(decrypted);
            // Returns true only if all 16 bytes match. The first 8 must equal RNDR2 and the last 8
            // must equal RNDP2, the same order testFunctionForEncryptedAlg1 builds.
            return this.RNDR2[0] == decrypted[0] && this.RNDR2[1] == decrypted[1] && this.RNDR2[2] == decrypted[2] && this.RNDR2[3] == decrypted[3] && this.RNDR2[4] == decrypted[4] && this.RNDR2[5] == decrypted[5] && this.RNDR2[6] == decrypted[6] && this.RNDR2[7] == decrypted[7] && this.RNDP2[0] == decrypted[8] && this.RNDP2[1] == decrypted[9] && this.RNDP2[2] == decrypted[10] && this.RNDP2[3] == decrypted[11] && this.RNDP2[4] == decrypted[12] && this.RNDP2[5] == decrypted[13] && this.RNDP2[6] == decrypted[14] && this.RNDP2[7] == decrypted[15];
        } catch (Exception e) {
            e.printStackTrace();
            throw new KTCException(e.getMessage(), e);
        }
    }

    /**
     * Requires ASK from generateASK. The plaintext goes into decryptedRNDP2R2 and is logged;
     * nothing is returned.
     */
    public void decryptWithASK(byte[] data) throws KTCException {
        try {
            int[] roundKey = new int[32];
            SEED_KISA.SeedRoundKey(roundKey, this.ask);
            SEED_KISA.SeedDecrypt(data, roundKey, this.decryptedRNDP2R2);
            Common.log(this.decryptedRNDP2R2);
        } catch (Exception e) {
            e.printStackTrace();
            throw new KTCException(e.getMessage(), e);
        }
    }
}
