/*
 * Bridges Java to a native library, loaded when the class is first used, that does PKCS#1 signing
 * and verification, EME encryption and Diffie-Hellman key steps. verifySignature picks a hash
 * algorithm code from the certificate's dateString and passes everything to nativePkcs1Verify.
 */
package com.dalleria.mvaccine.crypto;

public final class KSNative {

	static {
		System.loadLibrary(HsmStrings.decode(""));
	}

	static native int nativePkcs1Sign(byte[] rawData, byte[] rawCert, int rawCertLen, byte[] endata, int enLen,
			int hashAlgo);

	static native int nativePkcs1SignWithHash(byte[] rawData, byte[] rawCert, int rawCertLen, byte[] endata, int enLen,
			int hashAlgo);

	static native int nativePkcs1SignOther(byte[] rawData, byte[] rawCert, int rawCertLen, byte[] endata, int enLen,
			int hashAlgo);

	static native int nativePkcs1SignOtherWithHash(byte[] rawData, byte[] rawCert, int rawCertLen, byte[] endata,
			int enLen, int hashAlgo);

	static native int nativePkcs1Verify(byte[] eval, int evalLen, byte[] cert, int certLen, byte[] sign, int signLen,
			int hashAlgo);

	static native int nativeEmeEncrypt(byte[] cmek, byte[] message, int messageLen, byte[] endata, int enLen);

	static native int nativeGetDHPubKey(byte[] dhPubKey);

	static native int nativeGetDHK(byte[] cmdpk, byte[] cdhk);

	/**
	 * hashAlgo stays 0 unless dateString equals one of two values, giving 8 or 9. A negative
	 * native result raises an exception, and any other result is returned as is.
	 */
	public static int verifySignature(byte[] evalbytes, byte[] hsmdata, byte[] certdata) throws Exception {
		CertificateRecord tokens = new LicenseInfo(certdata);

		int hashAlgo = 0;
		if (tokens.dateString.equals("")) {
			hashAlgo = 8;
		} else if (tokens.dateString.equals("")) {
			hashAlgo = 9;
		}

		int iret = nativePkcs1Verify(evalbytes, evalbytes.length, certdata, certdata.length, hsmdata, hsmdata.length,
				hashAlgo);
		DebugLog.logMessage(HsmStrings.decode("") + iret);
		if (iret < 0) {
			throw new Exception(HsmStrings.decode(""));
		}

		return iret;
	}

}
