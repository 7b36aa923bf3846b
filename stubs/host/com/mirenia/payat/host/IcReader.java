/*
 * Stand-in for the NICE IC card readers MSM2100 (audio jack) and MSM2100 BLE: the reader's side of the
 * commands that ZepeNdk sends (command byte, payload length in two BCD bytes, payload), answered as
 * the reader does (0x02, command, length, payload): system information, mutual authentication with
 * the same SEED arithmetic (NiceMutualAuth, from the reader's side), integrity, key sync, the key
 * download that the server stand-in's key block brings, IC and fallback transactions, battery.
 * ShadowIcModule carries the frames on the audio jack. A run or test hands the reader a card:
 *
 *     IcReader.insert("9410123456789012=28121010000000000000");   // an IC card, by its track 2
 *     IcReader.insertFaultyChip("...");   // its chip does not answer: the stripe is read on fallback
 *
 * The reader encrypts the track with SEED under the key it was given (the server stand-in, which built
 * that key, decrypts it), and names itself in the KSN by its device id.
 */
package com.mirenia.payat.host;

import com.mirenia.ktc.Common;
import com.mirenia.ktc.NiceMutualAuth;
import com.mirenia.ktc.SEED_KISA;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

public class IcReader {
	public static final String SERIAL = "MS21000001";
	public static final String MODEL = "MSM2100-NICE";
	public static final String VERSION = "1003";
	/** The reader's id at the van (its key-sync answer); payserver.json's "ic_readers" holds it. */
	public static String deviceId;
	/** Its DIK index, also the key of its side of the mutual authentication. */
	public static String dik;
	/** True for a reader whose key differs from the index it reports: the mutual authentication fails. */
	public static boolean wrongKey;
	/** Battery level, percent. */
	public static int battery;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static String track;
	private static boolean chip;
	private static byte[] key;
	private static String keyIndex;
	private static String keyRandom;
	private static NiceMutualAuth auth;
	private static int counter;

	static {
		reset();
	}

	/** A new reader as it leaves the factory: no key, no card, battery full. */
	public static synchronized void reset() {
		deviceId = "NP00000001";
		dik = "DIK0000000000001";
		wrongKey = false;
		battery = 80;
		track = null;
		key = null;
		keyIndex = "      ";
	}

	/** Inserts an IC card with this track 2 ("card number=YYMM...") into the reader. */
	public static synchronized void insert(String track2) {
		track = track2;
		chip = true;
	}

	/** Inserts an IC card whose chip cannot be read; its magnetic stripe holds this track 2. */
	public static synchronized void insertFaultyChip(String track2) {
		track = track2;
		chip = false;
	}

	/** The reader's answer to one command frame. */
	static synchronized byte[] answer(byte[] frame) throws Exception {
		int command = frame[0] & 0xFF;
		String in = new String(frame, 3, frame.length - 3, StandardCharsets.ISO_8859_1);
		String out;
		switch (command) {
		case 0x31:
			out = SERIAL + dik + MODEL + VERSION;
			break;
		case 0x39:
			out = String.format("%03d", battery);
			break;
		case 0xA0:
			out = mutual(in);
			break;
		case 0xA1:
			out = "\0";
			break;
		case 0x6A:
			keyRandom = Common.bytesToHex(random(16));
			out = "\0" + in.substring(1, 11) + deviceId + dik + keyIndex + keyRandom;
			break;
		case 0x6B:
			out = keyDownload(in);
			break;
		case 0x6C:
		case 0x6E:
			out = read(command == 0x6C, in);
			break;
		default:
			out = status(0x95);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(0x02);
		reply.write(command);
		reply.writeBytes(Common.hexToBytes(String.format("%04d", out.length())));
		reply.writeBytes(out.getBytes(StandardCharsets.ISO_8859_1));
		return reply.toByteArray();
	}

	private static String status(int code) {
		return String.valueOf((char) code);
	}

	/** F1 (the app's random) → the reader's random; F2 → its random and Alg1; F3 (the app's Alg2) → '0' if it checks. */
	private static String mutual(String in) throws Exception {
		String step = in.substring(0, 2);
		byte[] theirs = in.substring(2).getBytes(StandardCharsets.ISO_8859_1);
		byte[] mine = new NiceMutualAuth().randomString(8).getBytes(StandardCharsets.ISO_8859_1);
		if (step.equals("F1")) {
			auth = new NiceMutualAuth();
			auth.RNDP1 = theirs;
			auth.setRNDR1(mine);
			auth.setDIK(wrongKey ? "DIK9999999999999" : dik);
			auth.generateMSK();
			return "\0F1" + new String(mine, StandardCharsets.ISO_8859_1);
		} else if (step.equals("F2")) {
			auth.RNDP2 = theirs;
			auth.setRNDR2(mine);
			auth.testFunctionForEncryptedAlg1();
			return "\0F2" + new String(mine, StandardCharsets.ISO_8859_1) + Common.bytesToHex(auth.getEncryptedAlg1());
		}
		auth.encryptWithAlg2();
		return "\0F3" + (Common.bytesToHex(auth.getEncryptedAlg2()).equalsIgnoreCase(in.substring(2)) ? "0" : "1");
	}

	/** Mode, "02", CAT ID 10, DIK index 16, key index 6, key block 256, key date 6, TPL 3: the key, under the key-sync random. */
	private static String keyDownload(String in) {
		String block = in.substring(35, 35 + 256);
		byte[] newKey = seed(false, Common.hexToBytes(keyRandom), Common.hexToBytes(block.substring(0, 32)));
		if (!Common.bytesToHex(seed(true, newKey, new byte[16])).equals(block.substring(32, 64))) {
			return status(0xFD);
		}
		key = newKey;
		keyIndex = in.substring(29, 35);
		return "\0";
	}

	/** An IC transaction (ic) or a fallback to the stripe: the card's track, encrypted, with its MAC, KSN and BIN. */
	private static String read(boolean ic, String in) {
		if (key == null) {
			return status(0xD1);
		}
		if (track == null) {
			return status(0xF2);
		}
		if (ic && !chip) {
			return status(0xCF);
		}
		byte[] plain = Arrays.copyOf(track.getBytes(StandardCharsets.US_ASCII), 48);
		byte[] encrypted = seed(true, key, plain);
		String serviceCode = track.substring(track.indexOf('=') + 5, track.indexOf('=') + 8);
		String fields = Common.bytesToHex(encrypted) + Common.bytesToHex(seed(true, key, Arrays.copyOf(encrypted, 16))).substring(0, 8)
				+ keyIndex + "    " + deviceId + String.format("%010d", ++counter) + "001" + "                " + "      "
				+ serviceCode + track.substring(0, 6);
		if (!ic) {
			return "\0" + "01" + "  " + fields;
		}
		String tlv = "9F0206" + in.substring(16, 28);
		return "\0" + "0000" + "0" + "  " + fields + String.format("%04d", tlv.length()) + tlv;
	}

	/** SEED, block by block (ECB), as the reader and the van use it. */
	public static byte[] seed(boolean encrypt, byte[] key, byte[] data) {
		int[] roundKey = new int[32];
		SEED_KISA.SeedRoundKey(roundKey, key);
		byte[] out = new byte[data.length];
		byte[] block = new byte[16];
		for (int i = 0; i < data.length; i += 16) {
			if (encrypt) {
				SEED_KISA.SeedEncrypt(Arrays.copyOfRange(data, i, i + 16), roundKey, block);
			} else {
				SEED_KISA.SeedDecrypt(Arrays.copyOfRange(data, i, i + 16), roundKey, block);
			}
			System.arraycopy(block, 0, out, i, 16);
		}
		return out;
	}

	static byte[] random(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
