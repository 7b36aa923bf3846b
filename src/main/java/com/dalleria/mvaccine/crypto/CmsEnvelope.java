/*
 * Builds and parses CMS-style DER structures for enveloped and signed content. Encoding through
 * encryptWithKey nests encodeMessage, encodeEncrypted and encodeBody. encryptPayload generates a
 * 16-byte value into iv and stores it RSA-encrypted under the recipient public key, then
 * newKeyBlock generates cipherKey, and padAndEncrypt AES-encrypts the data with both. Decoding
 * through decodeContent walks the same layout: it recovers iv with the static privateKey loaded by
 * initKeyStore, reads cipherKey from the body and leaves the unpadded plaintext in output.
 * encryptTimed instead produces a signed structure, so interleaved calls on one instance overwrite
 * the shared fields.
 */
package com.dalleria.mvaccine.crypto;

public class CmsEnvelope {

    /**
     * Set by encryptTimed from the SignatureChecker; getLastResult throws while it is still null.
     */
    SignedPayload lastPayload;
    private byte[] iv;
    /**
     * Static, so the one key loaded by initKeyStore serves every instance, and parseKeyInfo throws
     * until it is set.
     */
    private static RsaPrivateKey privateKey;
    /**
     * Milliseconds spent in SignatureChecker.decryptAndStore during the last encryptTimed call.
     */
    public long elapsedMillis;
    public byte[] output;
    public DerCodec codec;
    private byte[] cipherKey;
    /**
     * When nonzero, buildContent includes the key info wrapped in a [0] tag; enableHeader and
     * disableHeader toggle it.
     */
    int headerEnabled;

    /**
     * Expects SEQUENCE { enveloped content type, [0] { ... } } at offset 0 and returns output,
     * which decryptContent sets at the end of the parse chain.
     */
    public byte[] decodeContent(byte[] data) throws CryptoException {
        int pos = 0;
        DerNode node = codec.readSequence(data, pos);
        pos += node.headerLength;

        pos += measureVersionHeader(data, pos);

        node = codec.readContextTag(data, pos);
        if (node.contextTag != 0) {
            throw new CryptoException(ErrorStrings.text(""));
        }
        pos += node.headerLength;
        parseRecipients(data, pos);
        return output;
    }

    public byte[] encryptPayload(byte[] encodedKeyInfo) throws CryptoException {
        // The generated 16 bytes become the iv that padAndEncrypt uses later, so this has to run
        // before encodeBody.
        iv = new KeyStreamGenerator().generate(16);
        LicenseInfo ki = new LicenseInfo(encodedKeyInfo);
        RsaPublicKey pub = ki.newParser();
        PaddedRsaCipher rsa = new PaddedRsaCipher();
        byte[] enc = rsa.encryptPublic(pub, iv);
        return codec.wrapOctetString(enc);
    }

    /**
     * Returns only the header length of the INTEGER at pos, not its content.
     */
    public int measureBlock(byte[] data, int pos) throws CryptoException {
        int summ = pos;
        DerNode node = codec.readInteger(data, pos);
        pos += node.headerLength;
        return pos - summ;
    }

    /**
     * Returns the DER INTEGER 1 (02 01 01), used as the version by buildEnvelope and buildContent.
     */
    public byte[] newSalt() {
        return encodeVersion(1);
    }

    /**
     * Joins version 1, the key info, the digest and RSA algorithm identifiers, and the RSA
     * private-key result over data into one SEQUENCE. pos tracks the write offset in join.
     */
    public byte[] buildEnvelope(byte[] data, byte[] keyInfo, byte[] keyDer) throws CryptoException {
        byte[] version = newSalt();
        byte[] keyInfoEnc = encodeKeyInfo(keyInfo);
        byte[] alg = Asn1Constants.DIGEST_ALGORITHM;
        byte[] enc = Asn1Constants.RSA_ALGORITHM;
        byte[] encPayload = encryptToKey(data, keyDer);

        byte[] join = new byte[version.length + keyInfoEnc.length + alg.length + enc.length + encPayload.length];
        int pos = 0;
        System.arraycopy(version, 0, join, pos, version.length);
        pos += version.length;
        System.arraycopy(keyInfoEnc, 0, join, pos, keyInfoEnc.length);
        pos += keyInfoEnc.length;
        System.arraycopy(alg, 0, join, pos, alg.length);
        pos += alg.length;
        System.arraycopy(enc, 0, join, pos, enc.length);
        pos += enc.length;
        System.arraycopy(encPayload, 0, join, pos, encPayload.length);
        pos += encPayload.length;
        return codec.wrapSequence(join);
    }

    /**
     * Returns the content type's length when data at pos starts with the enveloped content type,
     * and throws otherwise.
     */
    public int measureVersionHeader(byte[] data, int pos) throws CryptoException {
        DerCodec d = codec;
        byte[] magic = Asn1Constants.ENVELOPED_CONTENT_TYPE;
        if (d.compareRegion(data, pos, magic, 0, magic.length) != 0) {
            throw new CryptoException(KeyErrorStrings.text(""));
        }
        return Asn1Constants.ENVELOPED_CONTENT_TYPE.length;
    }

    public byte[] buildMessage(byte[] data) throws CryptoException {
        // Joins version 0, the recipient key info, the RSA algorithm identifier and the
        // RSA-encrypted iv; calling encryptPayload here sets iv as a side effect.
        byte[] version = encodeVersion(0);
        byte[] keyInfo = encodeKeyInfo(data);
        byte[] enc = Asn1Constants.RSA_ALGORITHM;
        byte[] encPayload = encryptPayload(data);

        byte[] join = new byte[version.length + keyInfo.length + enc.length + encPayload.length];
        int pos = 0;
        System.arraycopy(version, 0, join, pos, version.length);
        pos += version.length;
        System.arraycopy(keyInfo, 0, join, pos, keyInfo.length);
        pos += keyInfo.length;
        System.arraycopy(enc, 0, join, pos, enc.length);
        pos += enc.length;
        System.arraycopy(encPayload, 0, join, pos, encPayload.length);
        pos += encPayload.length;
        return codec.wrapSequence(join);
    }

    public byte[] encodeVersion(int value) {
        // Encodes a single-byte DER INTEGER; for example, 1 becomes 02 01 01. Only 0 to 127 read
        // back as the same positive value.
        return new byte[]{0x02, 0x01, (byte) value};
    }

    public byte[] encodeEncrypted(byte[] data) throws CryptoException {
        return codec.wrapSet(buildMessage(data));
    }

    public CmsEnvelope() {
        codec = new DerCodec();
        elapsedMillis = 0;
        iv = null;
        cipherKey = null;
        headerEnabled = 1;
    }

    public byte[] encodeMessage(byte[] data, byte[] keyInfo) throws CryptoException {
        byte[] version = encodeVersion(0);
        // encodeEncrypted runs before encodeBody because it generates iv, which padAndEncrypt
        // inside encodeBody needs.
        byte[] content = encodeEncrypted(keyInfo);
        byte[] envelope = encodeBody(data);

        byte[] join = new byte[version.length + content.length + envelope.length];
        int pos = 0;
        System.arraycopy(version, 0, join, pos, version.length);
        pos += version.length;
        System.arraycopy(content, 0, join, pos, content.length);
        pos += content.length;
        System.arraycopy(envelope, 0, join, pos, envelope.length);
        pos += envelope.length;
        return codec.wrapSequence(join);
    }

    public byte[] encryptWithKey(byte[] data, byte[] keyDer) throws CryptoException {

        if (data == null) {
            throw new CryptoException(ErrorStrings.text(""));
        }

        if (keyDer == null) {
            throw new CryptoException(KeyErrorStrings.text(""));
        }
        byte[] sig = Asn1Constants.ENVELOPED_CONTENT_TYPE;
        byte[] join = encodeMessage(data, keyDer); // builds the entire encoded message sequence
        // The result has the layout SEQUENCE { enveloped content type, [0] { message } }, which
        // decodeContent expects.
        byte[] sigBytes = codec.wrapConstructedContextTag(join, (byte) 0);

        byte[] merged = new byte[sig.length + sigBytes.length];
        System.arraycopy(sig, 0, merged, 0, sig.length);
        System.arraycopy(sigBytes, 0, merged, sig.length, sigBytes.length);

        return codec.wrapSequence(merged);
    }

    public byte[] encodeHeader(byte[] data) {
        byte[] merged = Asn1Constants.DATA_CONTENT_TYPE;
        byte[] octs = codec.wrapOctetString(data);
        // The data sits as an OCTET STRING inside an explicit [0] tag, after the data content
        // type.
        byte[] bits = codec.wrapConstructedContextTag(octs, (byte) 0);
        byte[] join = new byte[merged.length + bits.length];
        System.arraycopy(merged, 0, join, 0, merged.length);
        System.arraycopy(bits, 0, join, merged.length, bits.length);
        return codec.wrapSequence(join);
    }

    public byte[] encodeKeyInfo(byte[] encodedKeyInfo) throws CryptoException {
        LicenseInfo ki = new LicenseInfo(encodedKeyInfo);
        // The key info's super bytes and raw body are concatenated and rewrapped as one SEQUENCE.
        byte[] super2 = ki.getSuperBytes();
        byte[] g = ki.getRawBody();
        byte[] join = new byte[super2.length + g.length];
        System.arraycopy(super2, 0, join, 0, super2.length);
        System.arraycopy(g, 0, join, super2.length, g.length);

        byte[] seq = codec.wrapSequence(join);
        return seq;
    }

    public byte[] encryptToKey(byte[] data, byte[] keyDer) throws CryptoException {
        RsaPrivateKey key = new RsaPrivateKey(keyDer);
        PaddedRsaCipher rsa = new PaddedRsaCipher();
        // signPrivate applies the private key parsed from keyDer to data, and the result is stored
        // as an OCTET STRING.
        byte[] enc = rsa.signPrivate(key, data);
        return codec.wrapOctetString(enc);
    }

    public byte[] encodeEnvelope(byte[] data, byte[] keyInfo, byte[] keyDer) throws CryptoException {
        return codec.wrapSet(buildEnvelope(data, keyInfo, keyDer));
    }

    public int measureHeader(byte[] data, int pos) throws CryptoException {
        DerNode node = codec.readInteger(data, pos);
        // Returns the tag field of the node read at pos, not a length.
        return node.tag;
    }

    public byte[] makeVersionHeader() {
        byte[] sig = Asn1Constants.DIGEST_ALGORITHM;
        byte[] merged = new byte[sig.length + 2];
        // SET tag and length
        merged[0] = 0x31;
        // The fixed length 11 describes the SET correctly only while DIGEST_ALGORITHM is 11 bytes
        // long.
        merged[1] = 11;
        System.arraycopy(sig, 0, merged, 2, sig.length);
        return merged;
    }

    public byte[] buildSigned(byte[] data, byte[] keyInfo, byte[] signature) throws CryptoException {
        byte[] sig = Asn1Constants.SIGNED_CONTENT_TYPE;
        byte[] sigChild = buildContent(data, keyInfo, signature);
        byte[] sigContainer = codec.wrapConstructedContextTag(sigChild, (byte) 0);

        byte[] merged = new byte[sig.length + sigContainer.length];
        System.arraycopy(sig, 0, merged, 0, sig.length);
        System.arraycopy(sigContainer, 0, merged, sig.length, sigContainer.length);
        return codec.wrapSequence(merged);
    }

    /**
     * Assembles version 1, the digest algorithm SET, the data header, the optional [0] key info
     * and the signer SET into one SEQUENCE. sigLen stays 0 when headerEnabled is 0, which drops
     * the key info from both the size and the copy.
     */
    public byte[] buildContent(byte[] data, byte[] keyInfo, byte[] signature) throws CryptoException {
        byte[] version = newSalt();
        byte[] versionHeader = makeVersionHeader();
        int sigLen = 0;
        byte[] sigBytes = null;
        byte[] header = encodeHeader(data);

        if (headerEnabled != 0) {
            sigBytes = codec.wrapConstructedContextTag(keyInfo, (byte) 0);
            sigLen = sigBytes.length;
        }

        byte[] envelope = encodeEnvelope(data, keyInfo, signature);
        byte[] join = new byte[version.length + versionHeader.length + header.length + sigLen + envelope.length];
        int pos = 0;

        System.arraycopy(version, 0, join, pos, version.length);
        pos += version.length;

        System.arraycopy(versionHeader, 0, join, pos, versionHeader.length);
        pos += versionHeader.length;

        System.arraycopy(header, 0, join, pos, header.length);
        pos += header.length;

        if (sigLen != 0) {
            System.arraycopy(sigBytes, 0, join, pos, sigBytes.length);
            pos += sigLen;
        }

        System.arraycopy(envelope, 0, join, pos, envelope.length);
        pos += envelope.length;

        return codec.wrapSequence(join);
    }

    /**
     * Reads SEQUENCE { version 0, recipient SET, body } and returns the bytes consumed; iv,
     * cipherKey and output are set along the way.
     */
    public int parseRecipients(byte[] data, int pos) throws CryptoException {
        int summ = pos;
        DerNode node = codec.readSequence(data, pos);
        pos += node.headerLength;

        pos += checkTagged(data, pos, 0);

        pos += measureSequence(data, pos);

        pos += parseBody(data, pos);

        return pos - summ;
    }

    public int measureSequence(byte[] data, int pos) throws CryptoException {
        int summ = pos;
        // Only one recipient is read, and parsing continues straight after it, so the SET has to
        // hold exactly one.
        DerNode envelope = codec.readSet(data, pos);
        pos += envelope.headerLength;
        pos += measureEncrypted(data, pos);
        return pos - summ;
    }

    public byte[] encodeBody(byte[] data) throws CryptoException {
        byte[] sig = Asn1Constants.DATA_CONTENT_TYPE;
        byte[] keyInfo = newKeyBlock();
        byte[] elem = padAndEncrypt(data);

        byte[] join = new byte[sig.length + keyInfo.length + elem.length];
        int pos = 0;
        System.arraycopy(sig, 0, join, pos, sig.length);
        pos += sig.length;
        System.arraycopy(keyInfo, 0, join, pos, keyInfo.length);
        pos += keyInfo.length;
        System.arraycopy(elem, 0, join, pos, elem.length);
        pos += elem.length;
        return codec.wrapSequence(join);
    }

    public void initKeyStore(byte[] derKey) throws CryptoException {
        privateKey = new RsaPrivateKey(derKey);
    }

    /**
     * Throws unless the tag field of the node read by readInteger equals the expected value, and
     * returns that node's headerLength.
     */
    public int checkTagged(byte[] data, int pos, int tag) throws CryptoException {
        int summ = pos;
        DerNode element = codec.readInteger(data, pos);
        pos += element.headerLength;
        if (element.tag != tag) {
            throw new CryptoException(KeyErrorStrings.text(""));
        }
        return pos - summ;
    }

    /**
     * Skips a whole SEQUENCE, header and content, without inspecting it.
     */
    public int measureElement(byte[] data, int pos) throws CryptoException {
        int summ = pos;
        DerNode element = codec.readSequence(data, pos);
        pos += element.headerLength;
        pos += element.contentLength;
        return pos - summ;
    }

    public int measureEncrypted(byte[] data, int pos) throws CryptoException {
        int summ = pos;
        DerNode encrypted = codec.readSequence(data, pos);
        pos += encrypted.headerLength;
        pos += checkTagged(data, pos, 0);
        // Skips the recipient identifier SEQUENCE, then requires the RSA algorithm identifier to
        // follow.
        pos += measureElement(data, pos);

        DerCodec d = codec;
        byte[] t0 = Asn1Constants.RSA_ALGORITHM;
        if (d.compareRegion(data, pos, t0, 0, t0.length) != 0) {
            throw new CryptoException(KeyErrorStrings.text(""));
        }
        pos += Asn1Constants.RSA_ALGORITHM.length;
        pos += parseKeyInfo(data, pos);
        return pos - summ;
    }

    public int parseKeyInfo(byte[] data, int pos) throws CryptoException {
        int summ = pos;
        DerNode octet = codec.readOctetString(data, pos);
        pos += octet.headerLength;

        // the private key has to be loaded through initKeyStore first
        if (privateKey == null) {
            throw new CryptoException(ErrorStrings.text(""));
        }

        PaddedRsaCipher rsa = new PaddedRsaCipher();
        // The decrypted value becomes iv, which decryptContent needs later.
        iv = rsa.decryptPrivateCrt(privateKey, octet.value);
        return pos - summ;
    }

    public byte[] newKeyBlock() {
        byte[] sig = Asn1Constants.CIPHER_ALGORITHM;
        // A fresh 16-byte key is made on each call and written into the key block as an OCTET
        // STRING, where parseSalt reads it back.
        cipherKey = new KeyStreamGenerator().generate(16);
        byte[] keyOct = codec.wrapOctetString(cipherKey);

        byte[] join = new byte[sig.length + keyOct.length];
        System.arraycopy(sig, 0, join, 0, sig.length);
        System.arraycopy(keyOct, 0, join, sig.length, keyOct.length);
        return codec.wrapSequence(join);
    }

    public byte[] padAndEncrypt(byte[] data) throws CryptoException {
        // pad to a multiple of 16 bytes, each pad byte holding the pad length
        int br = 16 - (data.length % 16);
        // This always adds 1 to 16 bytes. For example, 20 bytes get br 12 and pad to 32, while 32
        // bytes get a full block of 16s and pad to 48.
        int length = data.length + br;
        byte[] padded = new byte[length];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (int i = data.length; i < length; i++) {
            padded[i] = (byte) br;
        }

        AesCipher aes = new AesCipher();
        // cipherKey and iv have to be set beforehand by newKeyBlock and encryptPayload.
        byte[] encrypted = aes.encrypt(padded, cipherKey, iv);
        return codec.wrapContextTag(encrypted, (byte) 0);
    }

    public void disableHeader() {
        headerEnabled = 0;
    }

    public void enableHeader() {
        headerEnabled = 1;
    }

    public byte[] encryptTimed(byte[] data, byte[] keyInfo, byte[] keyDer, String alg) throws CryptoException {

        byte[] algorithm = alg.getBytes();
        if (data == null) {
            throw new CryptoException(KeyErrorStrings.text(""));
        }

        if (keyInfo == null) {
            throw new CryptoException(ErrorStrings.text(""));
        }

        if (keyDer == null) {
            throw new CryptoException(KeyErrorStrings.text(""));
        }

        SignatureChecker sc = new SignatureChecker();
        long start = System.currentTimeMillis();
        // Only this call is timed; its result is passed to buildSigned as the signature input.
        byte[] result = sc.decryptAndStore(keyDer, algorithm);
        elapsedMillis = System.currentTimeMillis() - start;
        this.lastPayload = sc.getLastResult();

        return buildSigned(data, keyInfo, result);
    }

    public int parseSalt(byte[] data, int pos) throws CryptoException {
        int n = pos;
        DerNode element = codec.readSequence(data, pos);
        pos += element.headerLength;
        DerCodec d = codec;
        byte[] t0 = Asn1Constants.CIPHER_ALGORITHM;
        if (d.compareRegion(data, pos, t0, 0, t0.length) != 0) {
            throw new CryptoException(KeyErrorStrings.text(""));
        }
        pos += Asn1Constants.CIPHER_ALGORITHM.length;
        DerNode oct = codec.readOctetString(data, pos);
        pos += oct.headerLength;
        // cipherKey is replaced by a copy of the OCTET STRING content.
        cipherKey = new byte[oct.contentLength];
        System.arraycopy(oct.value, 0, cipherKey, 0, oct.contentLength);
        return pos - n;
    }

    public SignedPayload getLastResult() throws CryptoException {
        if (lastPayload == null) {
            throw new CryptoException(ErrorStrings.text(""));
        }
        return lastPayload;
    }

    public int decryptContent(byte[] data, int pos) throws CryptoException {
        int summ = pos;
        DerNode envelope = codec.readContextTag(data, pos);
        pos += envelope.headerLength;

        AesCipher aes = new AesCipher();
        // The bounds check keeps the copy below inside data.
        if (envelope.contentLength < 0 || pos < 0 || envelope.contentLength > data.length - pos) {
            throw new CryptoException(ErrorStrings.text(""));
        }
        byte[] enc = new byte[envelope.contentLength];
        System.arraycopy(data, pos, enc, 0, envelope.contentLength);
        byte[] dec = aes.decrypt(enc, cipherKey, iv);
        if (dec == null || dec.length == 0) {
            throw new CryptoException(ErrorStrings.text(""));
        }

        // the last byte gives the pad length
        int lenIdx = dec[dec.length - 1] & 0xFF;
        // A pad byte of 0 passes and keeps every byte. For example, a last byte of 12 on 32
        // decrypted bytes leaves 20 bytes in output.
        if (lenIdx > 16 || lenIdx > dec.length) {
            throw new CryptoException(ErrorStrings.text(""));
        }
        // extract
        output = new byte[dec.length - lenIdx];
        System.arraycopy(dec, 0, output, 0, dec.length - lenIdx);
        return pos - summ;
    }

    /**
     * Requires the data content type after the SEQUENCE header, then reads the key block and
     * decrypts the [0] ciphertext.
     */
    public int parseBody(byte[] data, int pos) throws CryptoException {
        int x = pos;
        DerNode element = codec.readSequence(data, pos);
        pos += element.headerLength;

        DerCodec d = codec;
        byte[] t0 = Asn1Constants.DATA_CONTENT_TYPE;
        if (d.compareRegion(data, pos, t0, 0, t0.length) != 0) {
            throw new CryptoException(ErrorStrings.text(""));
        }
        pos += Asn1Constants.DATA_CONTENT_TYPE.length;

        pos += parseSalt(data, pos);
        pos += decryptContent(data, pos);
        return pos - x;
    }
}
