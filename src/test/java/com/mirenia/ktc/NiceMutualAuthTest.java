package com.mirenia.ktc;

import static org.junit.Assert.*;

import org.junit.Test;

public class NiceMutualAuthTest {
    @Test
    public void mutualAuthDerivesKeysWithSeed() throws Exception {
        NiceMutualAuth auth = new NiceMutualAuth();
        // The MSK block mixes RNDP1 and RNDR1 into 00..0F, so with a zero DIK the MSK is the
        // first SEED test vector of RFC 4269.
        auth.setDIK(new byte[16]);
        auth.RNDP1 = new byte[] {8, 9, 10, 11, 4, 5, 6, 7};
        auth.setRNDR1(new byte[] {0, 1, 2, 3, 12, 13, 14, 15});
        auth.generateMSK();
        assertEquals("5EBAC6E0054E166819AFF1CC6D346CDB", Common.bytesToHex(auth.getMSK()));

        // The reader's Alg1 answer under the ASK derived from the MSK passes; a changed one fails.
        auth.setRNDR2("R2R2R2R2");
        auth.testFunctionForEncryptedAlg1();
        assertTrue(auth.verifyASKEncryptedData());
        auth.getEncryptedAlg1()[0] ^= 1;
        assertFalse(auth.verifyASKEncryptedData());
    }
}
