package com.quarira.transkey;

import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * SEED block cipher under a 16-byte secure key. Each typed key is one 16-byte block
 * [keypad type + 1, key index + 1, 0...], encrypted block by block. The 14 bytes after the key's
 * two are filled with random bytes before encryption, so that equal keys give different blocks.
 */
public class TransKeyCipher {
	private final BlockCipher m_engine;
	private byte[] m_secureKey;

	public TransKeyCipher(String algorithm) {
		if (!"SEED".equals(algorithm)) {
			throw new IllegalArgumentException("unsupported algorithm " + algorithm);
		}
		m_engine = new SEEDEngine();
	}

	public void generateSecureKey() {
		m_secureKey = new byte[16];
		new SecureRandom().nextBytes(m_secureKey);
	}

	public void setSecureKey(byte[] secureKey) {
		m_secureKey = secureKey;
	}

	public byte[] getSecureKey() {
		return m_secureKey;
	}

	public byte[] encryptData(byte[] data, int length) {
		byte[] blocks = Arrays.copyOf(data, length);
		for (int offset = 0; offset < length; offset += 16) {
			byte[] fill = new byte[14];
			new SecureRandom().nextBytes(fill);
			System.arraycopy(fill, 0, blocks, offset + 2, 14);
		}
		return process(true, blocks, length);
	}

	public byte[] decryptData(byte[] data, int length) {
		return process(false, data, length);
	}

	private byte[] process(boolean encrypt, byte[] data, int length) {
		m_engine.init(encrypt, new KeyParameter(m_secureKey));
		byte[] out = new byte[length];
		for (int offset = 0; offset < length; offset += 16) {
			m_engine.processBlock(data, offset, out, offset);
		}
		return out;
	}

	/**
	 * Decrypts hex cipher data as the keypad hands it over and writes the character of each of the
	 * first plain.length keys into plain. False when the data holds fewer keys or an unknown keypad.
	 */
	public boolean getDecryptCipherData(String cipherHex, byte[] plain) {
		byte[] cipher = Hex.decode(cipherHex);
		if (cipher.length < plain.length * 16) {
			return false;
		}
		byte[] blocks = decryptData(cipher, plain.length * 16);
		for (int i = 0; i < plain.length; i++) {
			int[] table = KeypadView.table(blocks[i * 16] - 1);
			if (table == null) {
				return false;
			}
			plain[i] = (byte) DEC_WORD(table[blocks[i * 16 + 1] - 1]);
		}
		return true;
	}

	public static String asHexString(byte[] data) {
		return Hex.toHexString(data);
	}

	/** Word of a keypad's character table; hands back the value it is given. */
	public static int DEC_WORD(int word) {
		return word;
	}
}
