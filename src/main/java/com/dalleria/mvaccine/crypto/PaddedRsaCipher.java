package com.dalleria.mvaccine.crypto;

import java.security.SecureRandom;

/**
 * Implements PKCS#1 v1.5 type 1 (signature) and type 2 (random/encryption) padding
 * for RSA operations on 32-bit word arrays.
 */
public final class PaddedRsaCipher {

    public static final int MAX_LENGTH = 64;

    /**
     * Verifies an RSA signature with the public key.
     *
     * @param publicKey      the RSA public key (used to decrypt the signature)
     * @param decrypted      the signature block, exactly the key's byte length
     * @param hash           the data whose SHA-1 digest is expected in the signature
     * @return the comparison result of the decrypted block and the expected padded block
     * @throws CryptoException on a signature of the wrong length
     */
    public int verifyPublic(RsaPublicKey publicKey, byte[] decrypted, byte[] hash)
            throws CryptoException {
        int keyByteLen = ModularArithmetic.bitLength(
                publicKey.modulus, publicKey.modulusWordCount);
        if (decrypted.length != keyByteLen) {
            throw new CryptoException(ResultCompare.decode(""));
        }
        int[] decryptedInts = modPowPublicChecked(publicKey, bytesToInts(decrypted));
        // The padded block is one byte shorter than the modulus.
        int blockSizeBytes = keyByteLen - 1;
        byte[] decryptedBytes = intsToBytes(decryptedInts, blockSizeBytes);
        byte[] expectedPadded = padSignature(hash, blockSizeBytes);
        DerCodec cmp = new DerCodec();
        int result = cmp.compareBytes(decryptedBytes, expectedPadded);
        return result;
    }

    /**
     * Pads data for signing (PKCS#1 type 1 — 0x01 0xFF...0xFF 0x00 [DigestInfo]).
     *
     * @param hash    data whose SHA-1 digest is signed
     * @param padSize target byte buffer length
     */
    public byte[] padSignature(byte[] hash, int padSize) throws CryptoException {
        // Build DigestInfo: prefix (SEQUENCE { SHA-1 AlgorithmIdentifier, OCTET STRING of 20 }) + SHA-1 of the input
        byte[] derPrefix = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14};
        Sha1Digest sha1 = new Sha1Digest();
        byte[] hash2 = new byte[20];
        sha1.update(hash, 0, hash.length);
        sha1.finish(hash2, 0);
        byte[] prefixHash = new byte[15 + hash2.length];
        System.arraycopy(derPrefix, 0, prefixHash, 0, 15);
        System.arraycopy(hash2, 0, prefixHash, 15, hash2.length);
        int fLen = prefixHash.length;
        if (padSize < fLen + 10) {
            throw new CryptoException(StringDecoder.decode("") + padSize);
        }
        int ffLen = padSize - fLen - 2; // number of 0xFF bytes
        byte[] ffBytes = new byte[ffLen];
        for (int i = 0; i < ffLen; i++) {
            ffBytes[i] = (byte) 0xFF;
        }
        byte[] result = new byte[padSize];
        result[0] = 0x01;
        System.arraycopy(ffBytes, 0, result, 1, ffLen);
        result[1 + ffLen] = (byte) 0x00;
        System.arraycopy(prefixHash, 0, result, 1 + ffLen + 1, fLen);
        return result;
    }

    /**
     * Applies PKCS#1 v1.5 type 2 (random) padding to {@code data} then performs a raw
     * RSA public-key modular exponentiation, returning the encrypted block as a byte array.
     *
     * <p>Padded block layout (byte index 0 is MSB), one byte shorter than the modulus:
     * <pre>
     *   [0x02][PS: non-zero random bytes][0x00][M: data]
     * </pre>
     *
     * @param publicKey the RSA public key (exponent + modulus)
     * @param data      plaintext payload
     * @return encrypted block, length = modulus byte length
     */
    public byte[] encryptPublic(RsaPublicKey publicKey, byte[] data)
            throws CryptoException {
        int blockSizeInt = ModularArithmetic.bitLength(publicKey.modulus, publicKey.modulusWordCount);
        // The padded block is one byte shorter than the modulus.
        int blockSize = blockSizeInt - 1;
        byte[] padded = padRandom(data, blockSize);
        int[] paddedInts = bytesToInts(padded);
        int[] encryptedInts = modPowPublic(publicKey, paddedInts);
        return intsToBytes(encryptedInts, blockSizeInt);
    }

    /**
     * Removes PKCS#1 v1.5 type 2 random padding from a decrypted block.
     *
     * <p>Format: 0x02 [PS: non-zero bytes] 0x00 [M]. If the first byte is not 0x02,
     * the second byte must be 0x00 and the padding starts at index 2.
     */
    public byte[] unpadRandom(byte[] data) throws CryptoException {
        if (data.length < 10) {
            throw new CryptoException(StringDecoder.decode(""));
        }

        int offset = 1;
        if (data[0] != (byte) 0x02) {
            if (data[1] != (byte) 0x00) {
                throw new CryptoException(ResultCompare.decode("") + data[0]);
            }
            offset = 2;
        }
        // data[offset] is the first random byte, consume until 0x00
        for (int i = 0; i < data.length - 2; i++) {
            byte b = data[offset++];
            if (b == (byte) 0x00) {
                break;
            }
        }
        if (data[offset - 1] != (byte) 0x00) {
            throw new CryptoException(StringDecoder.decode(""));
        }
        if (offset < 8) {
            throw new CryptoException(ResultCompare.decode(""));
        }
        byte[] m = new byte[data.length - offset];
        System.arraycopy(data, offset, m, 0, m.length);
        return m;
    }

    /**
     * Signs {@code data}: applies PKCS#1 type 1 padding over its SHA-1 DigestInfo,
     * then performs the raw RSA private-key operation.
     *
     * @param keys RSA private key components
     * @param data data to sign
     * @return signature block, length = modulus byte length
     */
    public byte[] signPrivate(RsaPrivateKey keys, byte[] data) throws CryptoException {
        int blockSizeInt = ModularArithmetic.bitLength(keys.modulus, keys.modulusLength);
        return intsToBytes(modPowCrtChecked(keys, bytesToInts(padSignature(data, blockSizeInt - 1))), blockSizeInt);
    }

    /**
     * Decrypts {@code data} using RSA private-key CRT, then strips type-2 random padding.
     *
     * <p>The input {@code data} must be exactly the key's byte length
     * ({@code ModularArithmetic.bitLength(...)}).
     *
     * @param keys  RSA private key components (CRT form)
     * @param data  ciphertext block
     * @return      plaintext (unpadded)
     */
    public byte[] decryptPrivateCrt(RsaPrivateKey keys, byte[] data)
            throws CryptoException {
        int blockSizeInt = ModularArithmetic.bitLength(keys.modulus, keys.modulusLength);
        int blockSize = blockSizeInt - 1;
        if (blockSizeInt != data.length) {
            throw new CryptoException(StringDecoder.decode(""));
        }
        int[] dataInts = bytesToInts(data);
        int[] decryptedInts = modPowCrt(keys, dataInts);
        byte[] decryptedBuf = intsToBytes(decryptedInts, blockSize);
        return unpadRandom(decryptedBuf);
    }

    /**
     * Adds PKCS#1 v1.5 type 2 (random) padding to {@code data} to fill {@code padSize} bytes.
     *
     * <p>Format: 0x02 [PS: non-zero bytes] 0x00 [M]
     */
    public byte[] padRandom(byte[] data, int padSize) throws CryptoException {
        int fLen = data.length;
        if (fLen > padSize - 10) {
            throw new CryptoException(StringDecoder.decode("") + fLen + ResultCompare.decode("") + padSize);
        }
        int padLen = padSize - fLen - 2; // bytes of PS region (excluding the 0x02 header and 0x00 separator)
        SecureRandom random = new SecureRandom();
        byte[] ps = new byte[padLen];
        random.nextBytes(ps);
        // Ensure no zero bytes in PS (PKCS#1 type 2 requirement)
        for (int i = 0; i < padLen; i++) {
            if (ps[i] == (byte) 0) {
                // Replace with a non-zero byte
                byte[] replacement = new byte[1];
                do {
                    random.nextBytes(replacement);
                } while (replacement[0] == (byte) 0);
                ps[i] = replacement[0];
            }
        }
        byte[] result = new byte[padSize];
        result[0] = 0x02;
        System.arraycopy(ps, 0, result, 1, padLen);
        result[1 + padLen] = 0x00;
        System.arraycopy(data, 0, result, 1 + padLen + 1, fLen);
        return result;
    }

    /**
     * Performs raw RSA public-key exponentiation: {@code data ^ e mod n}.
     */
    public int[] modPowPublic(RsaPublicKey publicKey, int[] data) throws CryptoException {
        ModularArithmetic math = new ModularArithmetic();
        if (data.length > publicKey.modulusWordCount) {
            throw new CryptoException(StringDecoder.decode("") + data.length
                    + ResultCompare.decode("")
                    + publicKey.modulusWordCount);
        }
        return math.modPowSimple(data, data.length,
                publicKey.publicExponent, publicKey.publicExponent.length,
                publicKey.modulus, publicKey.modulus.length);
    }

    /**
     * Checks the input length, then performs the raw RSA public-key exponentiation.
     *
     * @param publicKey the RSA public key
     * @param data      input integers
     * @return result integers
     */
    public int[] modPowPublicChecked(RsaPublicKey publicKey, int[] data) throws CryptoException {
        if (data.length > publicKey.modulusWordCount) {
            throw new CryptoException(StringDecoder.decode(""));
        }
        return modPowPublic(publicKey, data);
    }

    /**
     * Checks the input length, then performs the raw RSA private-key operation.
     *
     * @param keys       private key components
     * @param data       input integers
     * @return result integers
     */
    public int[] modPowCrtChecked(RsaPrivateKey keys, int[] data) throws CryptoException {
        if (data.length > keys.modulusLength) {
            throw new CryptoException(ResultCompare.decode("") + data.length);
        }
        return modPowCrt(keys, data);
    }

    /**
     * Converts a big-endian byte array to a little-endian int[] array.
     *
     * @param bytes big-endian byte array (MSB first)
     * @return little-endian int32 array; int[0] = least-significant 32 bits
     */
    public static int[] bytesToInts(byte[] bytes) {
        int[] result = new int[(bytes.length + 3) / 4];
        for (int i = 0; i < bytes.length; i++) {
            result[i >>> 2] ^= (bytes[bytes.length - i - 1] & 0xFF) << ((i & 3) * 8);
        }
        return result;
    }

    /**
     * Converts a little-endian int[] big-number to a big-endian byte array.
     *
     * @param ints      little-endian int32 array; ints[0] = least-significant 32 bits
     * @param byteSize  target byte array length (zero-padded on the left if needed)
     * @return big-endian byte array of exactly byteSize bytes
     */
    public static byte[] intsToBytes(int[] ints, int byteSize) {
        byte[] result = new byte[byteSize];
        for (int i = 0; i < byteSize; i++) {
            result[byteSize - i - 1] = (byte) ((ints[i >>> 2] >>> ((i & 3) * 8)) & 0xFF);
        }
        return result;
    }

    /**
     * Verifies a PKCS#1 signature natively against the public key contained in {@code license}.
     *
     * @param message   the signed message
     * @param signature the raw RSA signature bytes
     * @param license     license blob containing the embedded RSA public key
     * @return the non-negative native verification result
     * @throws Exception when the native verification returns a negative code
     */
    public static int verify(byte[] message, byte[] signature, byte[] license) throws Exception {
        LicenseInfo licenseInfo = new LicenseInfo(license);
        byte[] modulus = licenseInfo.getSerialBytes();
        int hashAlg = licenseInfo.dateString.equals("") ? 2
                : licenseInfo.dateString.equals("") ? 20
                : 0;
        int result = KSNative.nativePkcs1Verify(
                message, message.length,
                modulus, modulus.length,
                signature, signature.length,
                hashAlg);
        if (result < 0) {
            throw new Exception(ResultCompare.decode("") + result);
        }
        return result;
    }

    /**
     * Variant of {@link #bytesToInts(byte[])} that takes an {@code offset} parameter.
     * Only {@code bytes[offset..end]} contribute to the result; for {@code offset=0}
     * this is identical to bytesToInts(byte[]).
     *
     * @param bytes  big-endian byte array (MSB first)
     * @param offset number of leading bytes to skip before converting
     * @return little-endian int32 array; int[0] = least-significant 32 bits
     */
    public static int[] bytesToIntsOffset(byte[] bytes, int offset) {
        int effectiveLen = bytes.length - offset;
        int[] result = new int[(effectiveLen + 3) / 4];
        for (int i = 0; i < effectiveLen; i++) {
            result[i >>> 2] ^= (bytes[bytes.length - i - 1] & 0xFF) << ((i & 3) * 8);
        }
        return result;
    }

    /**
     * Raw RSA private-key operation: {@code data ^ d mod n}.
     * Uses the CRT path when all CRT parameters are present,
     * falling back to a plain exponentiation with the private exponent otherwise.
     *
     * @param keys       private key components
     * @param data       input as int[] in little-endian word order
     * @return result as int[] in little-endian word order
     */
    public int[] modPowCrt(RsaPrivateKey keys, int[] data) throws CryptoException {
        ModularArithmetic math = new ModularArithmetic();
        if (data.length > keys.modulusLength) {
            throw new CryptoException(ResultCompare.decode("") + data.length);
        }
        if (keys.exponent1Length != 0 && keys.exponent2Length != 0 && keys.coefficientLength != 0) {
            // CRT path (Garner's algorithm)
            // m1 = (data mod p)^exponent1 mod p
            int[] tmpP = new int[data.length];
            System.arraycopy(data, 0, tmpP, 0, data.length);
            int[] m1 = math.modSubtract(tmpP, tmpP.length, keys.prime1, keys.prime1Length);
            m1 = math.modPowSimple(m1, m1.length, keys.exponent1, keys.exponent1Length, keys.prime1, keys.prime1Length);
            // m2 = (data mod q)^exponent2 mod q
            System.arraycopy(data, 0, tmpP, 0, data.length);
            int[] m2 = math.modSubtract(tmpP, tmpP.length, keys.prime2, keys.prime2Length);
            m2 = math.modPowSimple(m2, m2.length, keys.exponent2, keys.exponent2Length, keys.prime2, keys.prime2Length);
            // h = (m1 + p - m2) mod p
            int hLen = math.add(m1, m1.length, keys.prime1, keys.prime1Length);
            hLen = math.subtractOrNegate(math.addBuf, hLen, m2, m2.length);
            if (math.compare(math.subtractBuf, hLen, keys.prime1, keys.prime1Length) > 0) {
                hLen = math.subtractOrNegate(math.subtractBuf, hLen, keys.prime1, keys.prime1Length);
            }
            // h = (h * coefficient) mod p
            int[] h = math.multiplyAll(math.subtractBuf, hLen, keys.coefficient, keys.coefficientLength);
            h = math.modSubtract(h, h.length, keys.prime1, keys.prime1Length);
            // m = m2 + h*q
            int[] hq = math.multiplyAll(h, h.length, keys.prime2, keys.prime2Length);
            int mLen = math.add(m2, m2.length, hq, hq.length);
            // copy to pool-independent return array
            int[] result = new int[mLen];
            System.arraycopy(math.addBuf, 0, result, 0, mLen);
            return result;
        } else {
            return math.modPow(data, keys.privateExponent, keys.modulus);
        }
    }
}
