/*
 * Feeds ICZepeReader hand-built card-reader replies through its result listener, then checks the
 * fixed-offset approval message that ICTransaction.makeApproval builds from what the reader kept.
 * Two more tests parse server answers whose declared length or result code rules out a body, and
 * one cuts Korean text by a byte limit. Every reader test must call reply before makeApproval,
 * because that is the only way data reaches the reader here.
 */
package com.mirenia.ktc;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import zp.msm2100nice.library.CommonPacket;
import zp.msm2100nice.library.Packet;

public class ICTransactionTest {
    private static final String ENC = "0123456789ABCDEF".repeat(6);

    // Hands the reader a reply as the card reader sends it: STX, the command, the length in BCD,
    // then each value at its offset (a String, or an Integer for one byte).
    private static void reply(ICZepeReader reader, int cmd, int size, Object... at) {
        // Space-filled, so any field a test does not set reads as blanks.
        byte[] r = new byte[size];
        Arrays.fill(r, (byte) ' ');
        r[0] = 2;
        r[1] = (byte) cmd;
        // The length is size - 4 as four decimal digits read as hex bytes, which is BCD. For size
        // 189 that is "0185", giving the bytes 0x01 0x85.
        System.arraycopy(Common.hexToBytes(String.format("%04d", size - 4)), 0, r, 2, 2);
        r[4] = 0;
        // The arguments come in pairs: an offset, then the value placed there.
        for (int i = 0; i < at.length; i += 2) {
            int off = (Integer) at[i];
            if (at[i + 1] instanceof Integer) {
                r[off] = (byte) (int) (Integer) at[i + 1];
            } else {
                byte[] b = ((String) at[i + 1]).getBytes();
                System.arraycopy(b, 0, r, off, b.length);
            }
        }
        Packet packet = new Packet();
        packet.setCommonPacket(new CommonPacket("", Common.bytesToHex(r), new String(r)));
        // The packet goes to the reader's own result listener, as a device reply would.
        reader.mResultListener.onCardReaderResult(packet);
    }

    @Test
    public void icReplyBuildsApproval() {
        ICZepeReader reader = new ICZepeReader(null, null);
        reply(reader, 0x6C, 189, 12, ENC, 108, "MAC12345", 126, "KSN45678901234567890", 146, "037",
                180, "0005", 184, "9F26A");
        String msg = new String(ICTransaction.makeApproval(reader, true, "2393300001", 0, 0, 91, 909, ""));

        // The first four characters give the message's total length in decimal.
        assertEquals(msg.length(), Integer.parseInt(msg.substring(0, 4)));
        assertEquals("HPS2393300001", msg.substring(4, 17));
        assertEquals("020010H1", msg.substring(27, 35));
        assertEquals("I" + ENC + "MAC12345KSN45678901234567890037", msg.substring(55, 183));
        assertEquals("000000001000", msg.substring(209, 221));
        // The value at offset 180 ("0005") is followed by exactly the five characters placed at
        // offset 184.
        assertTrue(msg.endsWith("N00059F26A"));
    }

    @Test
    public void fallbackReplyBuildsFallbackApproval() {
        ICZepeReader reader = new ICZepeReader(null, null);
        // The byte 0xCF at offset 4 of this reply is what makes the reader ask for fallback.
        reply(reader, 0x6C, 184, 4, 0xCF);
        assertTrue(reader.needsToFallback());

        reply(reader, 0x6E, 177, 5, "01", 9, ENC, 105, "MAC12345", 123, "KSN45678901234567890", 143, "037");
        String msg = new String(ICTransaction.makeApproval(reader, false, "2393300001", 0, 0, 91, 909, ""));
        // 1 + 96 + 8 = 105 characters: the prefix F, the data and the MAC.
        assertEquals("F" + ENC + "MAC12345", msg.substring(55, 160));
        // The value "01" from offset 5 follows SW_MODEL.
        assertEquals(ICTransaction.SW_MODEL + "01", msg.substring(352, 370));
        assertTrue(msg.endsWith("N"));
    }

    @Test
    public void keyDownloadErrorAnswerCarriesNoKey() {
        String head = "HPS" + "0".repeat(20) + "0810" + "KW" + "00" + "0".repeat(10) + "2393300001" + "8001";
        // The declared length counts the 4 digits, the head and 40 body characters: 36 of text and
        // 4 spaces.
        String answer = String.format("%04d", 4 + head.length() + 40) + head + "KEY NOT REGISTERED".repeat(2) + "    ";
        Map<String, Object> map = ICTransaction.parseKeyDownload(answer.getBytes());
        assertEquals("8001", map.get("H_CODE"));
        // With result code 8001, no key is put in the map.
        assertNull(map.get("B_KEY"));
    }

    @Test
    public void aTruncatedApprovalIsNoAnswer() {
        String head = "HPS" + "0".repeat(20) + "0210" + "10" + "00" + "0".repeat(10) + "2393300001" + "0000";
        // The length promises a 400-character body but only 50 follow, so the parser returns null.
        String answer = String.format("%04d", 4 + head.length() + 400) + head + "F" + "9".repeat(49);
        assertNull(ICTransaction.parseICTransaction(answer.getBytes()));
    }

    @Test
    public void aKoreanTextIsCutWithinItsBytes() {
        // A 6-byte limit keeps two syllables. len gives 4 for three syllables and one Latin
        // letter.
        assertEquals("가나", ICTransaction.cut("가나다라", 6));
        assertEquals(4, ICTransaction.len("가나다a"));
    }
}
