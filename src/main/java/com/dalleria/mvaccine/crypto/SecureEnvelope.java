/*
 * Builds and parses nested DER envelopes through one shared codec. On the sending side,
 * sealMessage puts a header before the signed data. The header holds the CIPHER_OID_15 bytes, a
 * fresh 8-byte nonce and blockSize, and the signed data has been run through CipherEngine.unwrap.
 * On the receiving side, unwrapMessage calls parseCipherSuite, which descends into parseHeader,
 * parseVersion, parsePeerCert and parseNonce as the OID found requires. These parsers leave
 * cipherId, peerCipherId, serverCert, stage, nonce and blockSize in fields, and decryptBody then
 * reads them. Parsing must therefore finish before decryptBody runs, and nonce is overwritten by
 * both createSessionKeyBlock and parseNonce.
 */
package com.dalleria.mvaccine.crypto;

public class SecureEnvelope {
    /**
     * Shared by every encode and parse method, so one instance serves the whole exchange.
     */
    public DerCodec codec = new DerCodec();

    public int cipherId;
    public int blockSize;

    public byte[] serverCert;
    public int peerCipherId;
    public int stage;

    public byte[] nonce;

    public SecureEnvelope()
    {
        this.cipherId = 15;
        this.blockSize           = 1024;
    }

    public int getCipherId()
    {
        return cipherId;
    }

    public void setCipherId(int cipher_id)
    {
        this.cipherId = cipher_id;
    }

    public byte[] createSessionKeyBlock() throws CryptoException
    {
        KeyStreamGenerator generator = new KeyStreamGenerator();
        // Kept in the field because decryptSessionKey and decryptBody pass this.nonce alongside
        // the peer's nonce.
        nonce = generator.generate(8);
        byte[] o1 = codec.wrapOctetString(nonce);
        byte[] o3 = codec.encodeInteger(blockSize);
        // The two encodings are concatenated and then wrapped, giving SEQUENCE { OCTET STRING
        // nonce, INTEGER blockSize }, the same shape parseNonce reads back.
        byte[] o2 = new byte[(o1.length + o3.length)];
        System.arraycopy(o1, 0, o2, 0, o1.length);
        System.arraycopy(o3, 0, o2, o1.length, o3.length);
        return codec.wrapSequence(o2);
    }

    /**
     * Like every parse method here, it returns the bytes consumed from offset. Each step advances
     * by the node's headerLength, so callers can add the result to their own cursor.
     */
    public int parsePeerCert(byte[] key, int offset) throws CryptoException
    {
        DerNode sequenceNode = codec.readSequence(key, offset);
        int stream_offset = offset + sequenceNode.headerLength;
        DerNode oidNode = codec.readObjectIdentifier(key, stream_offset);
        byte[] oid = oidNode.value;
        stream_offset += oidNode.headerLength;
        // The comparison starts at index 2 of the constant, so the constant's first two bytes are
        // not matched against the OID value.
        if(codec.compareRegion(oid, 0, EmptyArrays.CIPHER_OID_4, 2, oid.length) == 0)
        {
            peerCipherId = 4;
        }
        else if(codec.compareRegion(oid, 0, EmptyArrays.CIPHER_OID_15, 2, oid.length) == 0)
        {
            peerCipherId = 15;
        }
        else
        {
            // An unknown OID aborts parsing and leaves peerCipherId and serverCert unchanged.
            throw new CryptoException(RsaPublicKey.text(""));
        }
        DerNode octetNode = codec.readOctetString(key, stream_offset);
        byte[] value = octetNode.value;
        serverCert = value;
        stream_offset += octetNode.headerLength;

        return stream_offset - offset;
    }

    /**
     * Only VERSION_OID is accepted. Stage is set, and then the nested nonce and blockSize sequence
     * is read.
     */
    public int parseVersion(byte[] key, int offset) throws CryptoException
    {
        DerNode sequenceNode = codec.readSequence(key, offset);
        int stream_offset = offset + sequenceNode.headerLength;

        DerNode oidNode = codec.readObjectIdentifier(key, stream_offset);
        byte[] oid = oidNode.value;
        stream_offset += oidNode.headerLength;
        if(codec.compareRegion(oid, 0, EmptyArrays.VERSION_OID, 2, oid.length) == 0)
        {
            stage = 0x0C;
            stream_offset += parseNonce(key, stream_offset);
        }
        else
        {
            throw new CryptoException(KeyErrorStrings.get(""));
        }
        return stream_offset - offset;
    }

    public int parseHeader(byte[] key, int offset) throws CryptoException
    {
        DerNode sequenceNode = codec.readSequence(key, offset);
        int stream_offset = offset + sequenceNode.headerLength;
        // The version block must come before the peer certificate block, because each call starts
        // where the previous one ended.
        stream_offset += parseVersion(key, stream_offset);
        stream_offset += parsePeerCert(key, stream_offset);
        return stream_offset - offset;
    }

    /**
     * OID 13 leads into parseHeader, which also fills peerCipherId and serverCert, both needed by
     * decryptBody's case 13. OIDs 4 and 15 go straight to parseNonce.
     */
    public int parseCipherSuite(byte[] key, int offset) throws CryptoException
    {
        DerNode sequenceNode = codec.readSequence(key, offset);
        int stream_offset = offset + sequenceNode.headerLength;
        DerNode oidNode = codec.readObjectIdentifier(key, stream_offset);
        byte[] oid = oidNode.value;
        stream_offset += oidNode.headerLength;
        if(codec.compareRegion(oid, 0, EmptyArrays.CIPHER_OID_13, 2, oid.length) == 0)
        {
            cipherId = 13;
            stream_offset += parseHeader(key, stream_offset);
        }
        else if(codec.compareRegion(oid, 0, EmptyArrays.CIPHER_OID_4, 2, oid.length) == 0)
        {
            cipherId = 4;
            stream_offset += parseNonce(key, stream_offset);
        }
        else if(codec.compareRegion(oid, 0, EmptyArrays.CIPHER_OID_15, 2, oid.length) == 0)
        {
            cipherId = 15;
            stream_offset += parseNonce(key, stream_offset);
        }
        else
        {
            throw new CryptoException(RsaPublicKey.text(""));
        }

        return stream_offset - offset;
    }

    public int parseNonce(byte[] key, int offset) throws CryptoException
    {
        DerNode sequenceNode = codec.readSequence(key, offset);
        int stream_offset = offset + sequenceNode.headerLength;
        DerNode octetNode = codec.readOctetString(key, stream_offset);
        // Replaces the locally generated nonce with the peer's value.
        nonce = octetNode.value;
        stream_offset += octetNode.headerLength;

        DerNode integerNode = codec.readInteger(key, stream_offset);
        // blockSize is taken from the INTEGER node's tag field, not from its value bytes.
        blockSize = integerNode.tag;
        stream_offset += integerNode.headerLength;
        return stream_offset - offset;
    }

    /**
     * Each call creates a new nonce through createSessionKeyBlock, whatever cipherId currently
     * holds.
     */
    public byte[] buildHeader() throws CryptoException
    {
        byte[] v4 = EmptyArrays.CIPHER_OID_15;
        byte[] v5 = createSessionKeyBlock();
        byte[] v2 = new byte[(v4.length + v5.length)];
        System.arraycopy(v4, 0, v2, 0, v4.length);
        System.arraycopy(v5, 0, v2, v4.length, v5.length);
        byte[] v3 = codec.wrapSequence(v2);
        return v3;

    }

    public byte[] decryptSessionKey(byte[] key, byte[] nonce) throws CryptoException
    {

        CipherEngine cipher = new CipherEngine();
        // The parameter nonce shadows the field, so the peer nonce and this.nonce are both passed
        // explicitly.
        byte[] decodedKey = cipher.unwrap(key, nonce, this.nonce, blockSize);
        byte[] encodedKey= codec.wrapOctetString(decodedKey);

        return encodedKey;
    }

    public byte[] sealMessage(byte[] key, byte[] o_nonce, byte[] data) throws CryptoException
    {
        // Built first so that this.nonce is fresh before decryptSessionKey reads it.
        byte[] v6 = buildHeader();
        SignedPayload envelopePayload = new SignedPayload();

        byte[] v3 = envelopePayload.encodeSigned(key, data);

        byte[] v4 = decryptSessionKey(v3, o_nonce);



        byte[] v5 = new byte[(v6.length + v4.length)];

        System.arraycopy(v6, 0, v5, 0, v6.length);
        System.arraycopy(v4, 0, v5, v6.length, v4.length);
        // The result is SEQUENCE { header, OCTET STRING }.
        byte[] v2 = codec.wrapSequence(v5);
        return v2;
    }

    public byte[] decryptBody(byte[] key, int offset, byte[] nonce) throws CryptoException
    {
        // Reads the OCTET STRING that follows the cipher suite; its header length is not used
        // further.
        DerNode octetNode = codec.readOctetString(key, offset);
        byte[] v3 = octetNode.value;
        int v4 = octetNode.headerLength;
        byte[] plaintext = null;
        // Cases 4 and 15 use decryptStream with mode cipherId. Case 13 builds the engine from
        // serverCert with mode peerCipherId. parseCipherSuite only ever leaves 4, 13 or 15, so
        // default is reached only after setCipherId.
        switch(cipherId)
        {
            case 4:
                DebugLog.logMessageWithTag(KeyErrorStrings.get(""), RsaPublicKey.text(""));
                CipherEngine engine4 = new CipherEngine();
                engine4.setMode(cipherId);
                plaintext = engine4.decryptStream(v3, nonce, this.nonce, blockSize);
                break;
            case 13:
                DebugLog.logMessageWithTag(KeyErrorStrings.get(""), RsaPublicKey.text(""));
                CipherEngine engine13 = new CipherEngine(serverCert);
                engine13.setMode(peerCipherId);
                plaintext = engine13.decryptBlocks(v3, nonce, this.nonce, blockSize);
                break;
            case 15:
                DebugLog.logMessageWithTag(KeyErrorStrings.get(""), RsaPublicKey.text(""));
                CipherEngine engine15 = new CipherEngine();
                engine15.setMode(cipherId);
                plaintext = engine15.decryptStream(v3, nonce, this.nonce, blockSize);
                break;
            default:
                throw new CryptoException(KeyErrorStrings.get(""));
        }
        return plaintext;
    }

    public SignedPayload unwrapMessage(byte[] key, byte[] nonce) throws CryptoException
    {
        // The outer header length is the offset of the cipher suite, and the body starts at that
        // offset plus the bytes parseCipherSuite consumed.
        DerNode sequenceNode = codec.readSequence(key, 0);
        int v4 = sequenceNode.headerLength;
        int v2 = parseCipherSuite(key, v4);
        byte[] v3 = decryptBody(key, v4 + v2, nonce);
        // A null plaintext is logged and passed back as null rather than thrown.
        if(v3 == null)
        {
            DebugLog.logMessageWithTag(KeyErrorStrings.get(""), RsaPublicKey.text(""));
            return null;
        }
        return new SignedPayload(v3);
    }
}
