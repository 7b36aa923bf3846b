/*
 * Signs data with keys and certificates that are loaded from files or passed in as bytes, building
 * on the CmsEnvelope base class. The two key-loading constructors read an encrypted private-key
 * file, decrypt it with a password through SignatureChecker, and hand the result to the inherited
 * initKeyStore. The static initialized flag is shared by every instance, so once one constructor
 * succeeds, later constructors return early without reading any key, even with different paths or
 * passwords. Most sign methods read signCert.der and signPri.key, pass them to encryptTimed or
 * buildSignature, and some wrappers then encode the result as Base64 or lowercase hex.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class CmsSigner extends CmsEnvelope
{

	/**
	 * Read once when the class loads; the two-argument constructor inserts it between the given
	 * directory and the key file name.
	 */
	final static String DIR_PROPERTY = System.getProperty(DerCodec.decodeString(""));

	/**
	 * Set only after initKeyStore returns, so a failed decryption or key load leaves it false and
	 * the next construction tries again.
	 */
	static boolean initialized = false;


	public CmsSigner() {
	}

	public CmsSigner(String path, String keyPath, String pwd) throws IOException, CryptoException
	{
		if (initialized == true) {
			return;
		}

		// The key file is read from keyPath alone; the first argument plays no part in locating
		// it.
		byte[] keyBuf = FileUtil.readFile(keyPath);
		SignatureChecker kh = new SignatureChecker();
		byte[] privInfoBytes = kh.decryptString(keyBuf, pwd);

		// A null result from decryptString is treated as a failed decryption, for example a wrong
		// password, and stops before the key store is touched.
		if (privInfoBytes == null) {
			throw new CryptoException(DerCodec.decodeString(""));
		}

		this.initKeyStore(privInfoBytes);
		initialized = true;
	}

	public CmsSigner(String path, String pwd) throws IOException, CryptoException
	{
		if (initialized == true) {
			return;
		}

		// The file name is appended to the given directory with DIR_PROPERTY between them, and
		// path itself is reassigned to that full name.
		byte[] keyBuf = FileUtil.readFile(path += DIR_PROPERTY + "signPri.key");
		SignatureChecker kh = new SignatureChecker();
		byte[] privInfoBytes = kh.decryptString(keyBuf, pwd);

		if (privInfoBytes == null) {
			throw new CryptoException(RsaPublicKey.decodeString(""));
		}
		this.initKeyStore(privInfoBytes);
		initialized = true;
	}

	public byte[] signHexBytes(byte[] hexText) throws CryptoException
	{
		// The hex text becomes raw bytes before signing, so signBytes sees the decoded value, not
		// its text form.
		byte[] hexBytes = HexCodec.fromHex(hexText);
		return signBytes(hexBytes);
	}

	public byte[] signHexString(String hexText) throws CryptoException
	{
		byte[] hexBytes = HexCodec.fromHex(hexText);
		return signBytes(hexBytes);
	}

	public byte[] signFromDirectory(byte[] data, String dir, String inputStr) throws IOException, CryptoException
	{
		// Files are joined with a fixed "/"; for example, dir "keys" gives "keys/signCert.der" and
		// "keys/signPri.key".
		byte[] certBytes = FileUtil.readFile(new StringBuilder().insert(0, dir).append("/").append("signCert.der").toString());
		byte[] signKeyBytes = FileUtil.readFile(new StringBuilder().insert(0, dir).append("/").append("signPri.key").toString());
		return encryptTimed(data, certBytes, signKeyBytes, inputStr);
	}

	public byte[] signFromDirectoryDefault(byte[] data, String dir, String inputStr) throws IOException, CryptoException
	{
		// Passes null as the second input string, which buildSignature forwards to
		// HmacCalculator.compute.
		return signFromDirectoryWith(data, dir, inputStr, null);
	}

	public byte[] signFromDirectoryWith(byte[] data, String dir, String inputStr, String inputStr2) throws IOException, CryptoException
	{
		byte[] certBytes = FileUtil.readFile(new StringBuilder().insert(0, dir).append("/").append("signCert.der").toString());
		byte[] signKeyBytes= FileUtil.readFile(new StringBuilder().insert(0, dir).append("/").append("signPri.key").toString());
		return buildSignature(data, certBytes, signKeyBytes, inputStr, inputStr2);
	}

	public byte[] signWithPaths(byte[] data, String certPath, String keyPath, String inputStr) throws IOException, CryptoException
	{
		byte[] certBytes = FileUtil.readFile(certPath);
		byte[] signKeyBytes = FileUtil.readFile(keyPath);
		return encryptTimed(data, certBytes, signKeyBytes, inputStr);
	}

	public byte[] signWithCert(byte[] data, byte[] certBytes, byte[] privateKey, String inputStr) throws CryptoException
	{
		return encryptTimed(data, certBytes, privateKey, inputStr);
	}

	public String signToStringFromDir(byte[] data, String dir, String inputStr) throws IOException, CryptoException
	{
		// Base64 output is ASCII, so turning it into a String with the default charset keeps every
		// character.
		byte[] resultBytes = signFromDirectory(data, dir, inputStr);
		byte[] base64Result = Base64Util.encode(resultBytes);

		return new String(base64Result);
	}

	public String signToStringPaths(byte[] data, String certPath, String keyPath, String inputStr) throws IOException, CryptoException
	{
		byte[] resultBytes = signWithPaths(data, certPath, keyPath, inputStr);
		byte[] base64Result = Base64Util.encode(resultBytes);

		return new String(base64Result);
	}

	public byte[] decryptBytes(byte[] data, byte[] inputBytes) throws CryptoException
	{
		// Delegates straight to the inherited encryptWithKey; decryptToString and decryptHex wrap
		// the same call with Base64 or hex encoding.
		return encryptWithKey(data, inputBytes);
	}

	public String decryptToString(byte[] data, byte[] inputBytes) throws CryptoException
	{
		byte[] resultBytes = encryptWithKey(data, inputBytes);
		byte[] base64Result = Base64Util.encode(resultBytes);

		return new String(base64Result);
	}

	public String signToStringCert(byte[] data, byte[] certBytes, byte[] privateKey, String inputStr) throws CryptoException
	{
		byte[] resultBytes = signWithCert(data, certBytes, privateKey, inputStr);
		byte[] base64Result = Base64Util.encode(resultBytes);

		return new String(base64Result);
	}

	public String decryptHex(byte[] data, byte[] inputBytes) throws CryptoException
	{
		byte[] resultBytes = encryptWithKey(data, inputBytes);
		return HexCodec.toLowerHex(resultBytes);
	}

	public String signHexFromDirectory(byte[] data, String dir, String inputStr) throws IOException, CryptoException
	{
		byte[] resultBytes = signFromDirectory(data, dir, inputStr);
		return HexCodec.toLowerHex(resultBytes);
	}

	public String signHexWithPaths(byte[] data, String certPath, String keyPath, String inputStr) throws IOException, CryptoException
	{
		byte[] resultBytes = signWithPaths(data, certPath, keyPath, inputStr);
		return HexCodec.toLowerHex(resultBytes);
	}

	public String hexEncodeSign(byte[] data, byte[] certBytes, byte[] privateKey, String inputStr) throws CryptoException
	{
		byte[] resultBytes = signWithCert(data, certBytes, privateKey, inputStr);
		return HexCodec.toLowerHex(resultBytes);
	}

	public byte[] signBytes(byte[] data) throws CryptoException
	{
		// Null input is rejected here with a CryptoException, before decodeContent runs.
		if (data == null) {
			throw new CryptoException(RsaPublicKey.decodeString(""));
		}

		return decodeContent(data);
	}

	public byte[] buildSignature(byte[] data, byte[] certBytes, byte[] privateKey, String inputStr1, String inputStr2) throws IOException, CryptoException
	{
		// The HMAC is computed over the certificate bytes, the base class's last result and the
		// second input string.
		byte[] hmacValue = new HmacCalculator().compute(certBytes, getLastResult(), inputStr2);
		int hmacLen = hmacValue.length;

		// layout: 0x01, data length (2 bytes), data, hmac length (2 bytes), hmac
		byte[] resultBytes = new byte[5 + hmacLen + data.length];
		resultBytes[0] = 0x01;
		// Each length is written as two big-endian bytes, so the format carries lengths up to
		// 65535; for example, 300 data bytes are written as 0x01 0x2C.
		resultBytes[1] = (byte) ((data.length >>> 8) & 0xFF);
		resultBytes[2] = (byte) ((data.length & 0xFF));

		// With 10 data bytes and a 32-byte HMAC, data fills indexes 3 to 12, the HMAC length fills
		// 13 and 14, and the HMAC fills 15 to 46, for 47 bytes in all.
		System.arraycopy(data, 0, resultBytes, 3, data.length);

		int idx = 3+data.length;
		resultBytes[idx++] = (byte) ((hmacLen >>> 8) & 0xFF);
		resultBytes[idx++] = (byte) ((hmacLen & 0xFF));
		System.arraycopy(hmacValue, 0, resultBytes, idx, hmacLen);

		idx += hmacLen;

		return resultBytes;
	}

}
