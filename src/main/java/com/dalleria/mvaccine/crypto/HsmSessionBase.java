/*
 * Builds the outgoing messages and parses the incoming replies of a client session protocol. Each
 * request starts with a 21-byte header: one operator-code byte followed by a 20-byte space-padded
 * ID. Requests are passed through the shared codec before they are returned. A handshake or status
 * reply supplies an RSA key blob and a table of ';'-delimited entries. encryptRequestN/Y then
 * create a 48-byte session key, derive the AES key, IV and HMAC key from it, and send the session
 * key encrypted under that blob. verifyChecksum, processResponse, processSignedResponse,
 * signAndEncrypt and buildLoginRequest all rely on those derived keys. processResponse also stores
 * the message type and key material that signAndEncrypt later reads, so the calls depend on this
 * order within one instance.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;

import java.io.IOException;

/**
 * Holds all per-session state in instance fields with no synchronization, so one instance should
 * serve one session on one thread at a time.
 */
public class HsmSessionBase {
    /**
     * Shared encoder and decoder: every built request passes through encode, and every parsed
     * reply first passes through decode.
     */
    private KeyErrorStrings codec = new KeyErrorStrings();
    /**
     * Number of entries in keyTable, set from the 2-byte count in a handshake or status reply, and
     * reset to 0 when that reply carries no extra block.
     */
    protected int entryCount;
    /**
     * Stays 0 until signAndEncrypt fails inside signing or SignatureChecker, which sets it to
     * -102; nothing in this class clears it afterwards.
     */
    protected int errorCode = 0;
    protected byte version;
    protected byte messageType;
    protected byte[] extraInfo;
    /**
     * aesKey, aesIv and hmacKey are filled only by deriveKeys, so AES and HMAC work is meaningful
     * only after encryptRequestN or encryptRequestY has run.
     */
    private byte[] aesKey = new byte[16];
    private byte[] aesIv = new byte[16];
    private byte[] hmacKey = new byte[20];
    private String deviceId;
    /**
     * Entry count read by applyHeader for types 0x11 to 0x14; signAndEncrypt uses it to decide how
     * many signatures to produce.
     */
    protected int keyCount;
    private int dataLength;
    /**
     * sessionKey and authBlock are filled by verifyChecksum from the decrypted reply, before the
     * HMAC check, so they are set even when it returns -105.
     */
    byte[] sessionKey;
    byte[] authBlock;
    private byte[] extraBlock;
    protected byte[] trailer;
    /**
     * One byte array per entry parsed from the extra block; each holds the bytes up to, but not
     * including, the entry's second ';'.
     */
    protected byte[][] keyTable;
    private byte statusCode;
    /**
     * Key blob taken from a handshake or status reply; the request builders pass it both to
     * RsaPublicKey and to the native encryption call.
     */
    private byte[] keyBlob;
    /**
     * Filled by applyHeader: one entry for types 0xFF and 0x01 to 0x03, and keyCount entries for
     * types 0x11 to 0x13.
     */
    protected byte[][] certChain;
    /**
     * firstKeyParts holds 20-byte parts and secondKeyParts 32-byte parts, set by applyHeader for
     * types 0x04 and 0x14; signAndEncrypt chooses between them by key size.
     */
    protected byte[][] firstKeyParts;
    protected byte[][] secondKeyParts;
    
    /**
     * Builds the 'N' request: header, type byte, 2-byte key length, RSA-encrypted session key,
     * 1-byte length and the AES-encrypted ID, then encodes it. keyBlob must already have been set
     * by parseHandshake or handleStatusResponse, because keyBlob.length is read directly here.
     */
    protected byte[] encryptRequestN() throws IOException, CryptoException {
        // 세션 헤더 (21 바이트)
        byte[] bFullMessage = buildSessionHeader();
        
        // 1. 세션키 생성 (48바이트)
        KeyStreamGenerator generator = new KeyStreamGenerator();
        // A new session key is drawn on every call, so each call replaces aesKey, aesIv and
        // hmacKey, and any earlier reply can no longer be decrypted.
        byte[] bSessionKey = generator.generate(48);
        
        // 2. 키 파생
        int iResult = deriveKeys(bSessionKey);
        
        // 3. RSA 암호화
        RsaPublicKey rsaPublicKey = new RsaPublicKey(keyBlob);
        // The encrypted key length depends only on the modulus size: a modulusWordCount of 33 or
        // less gives 128 bytes, and 34 or more (for example 65) gives 256 bytes.
        int iKeyLength = 128;
        if (rsaPublicKey.modulusWordCount > 33)
            iKeyLength = 256;
        
        byte[] encryptedSessionKey = new byte[iKeyLength];
        // A nonzero result is only logged and the request is still built, with whatever the output
        // buffer then holds.
        iResult = KSNative.nativeEmeEncrypt(encryptedSessionKey, keyBlob, keyBlob.length, bSessionKey, bSessionKey.length);
        if (iResult != 0) {
            DebugLog.logMessage(ModularArithmetic.decodeText(""));
        }
        
        // 4. AES 암호화
        byte[] deviceIdBytes = getDeviceIdBytes();
        // The 20-byte ID always receives 12 bytes of padding in encryptAes, so it reaches
        // AesCipher as 32 bytes.
        byte[] encryptedDeviceId = encryptAes(deviceIdBytes);
        
        // 5. 메시지 구성
        // header(21) + type(1) + key length(2) + encrypted key + encrypted id length(1) + encrypted id
        byte[] bLocalFullMessage = new byte[iKeyLength + 24 + 1 + encryptedDeviceId.length];
        
        // 6. 헤더 복사
        int loc = 0;
        // The first argument loc is still 0 at this point, so the whole 21-byte header is copied
        // to the start of the buffer.
        System.arraycopy(bFullMessage, loc, bLocalFullMessage, 0, bFullMessage.length);
        loc += bFullMessage.length;

        // 7. message type = 'N' (1 byte)
        bLocalFullMessage[loc++] = (byte)'N';

        // 8. encrypted key length (2 bytes)
        bLocalFullMessage[loc++] = (byte)((iKeyLength>>8) & 0xFF);
        bLocalFullMessage[loc++] = (byte)(iKeyLength & 0xFF);

        // 9. encrypted key (iKeyLength bytes)
        System.arraycopy(encryptedSessionKey, 0, bLocalFullMessage, loc, iKeyLength);
        loc += iKeyLength;
        
        // 10. encrypted deviceID length (1 byte)
        bLocalFullMessage[loc++] = (byte)encryptedDeviceId.length;
        
        // 11. encrypted deviceID
        System.arraycopy(encryptedDeviceId, 0, bLocalFullMessage, loc, encryptedDeviceId.length);
        loc += encryptedDeviceId.length;
        
        // 12. 인코딩
        byte[] bAfterBase64Encoded = codec.encode(bLocalFullMessage);
        
        // With a 128-byte key the fixed part is 21 + 1 + 2 + 128 + 1 = 153 bytes, followed by the
        // encrypted ID.
        return bAfterBase64Encoded;
    }
    /**
     * Skips SimInfo.load, so the header builders use whatever state SimInfo already holds.
     */
    public HsmSessionBase() {
    }
    /**
     * Loads SimInfo from the context before any header is built, because buildSessionHeader reads
     * the operator code and ID from it.
     */
    public HsmSessionBase( Context oContext) {
        SimInfo.load(oContext);
    }
    /**
     * Same as the context constructor, but passes strKey on to SimInfo.load as well.
     */
    public HsmSessionBase( String strKey, Context oContext) {
        SimInfo.load(strKey, oContext);
    }
    
    /**
     * Parses a decoded handshake laid out as version byte, 2-byte big-endian blob length, key
     * blob, 2-byte extra length, then the extra block. Every read is bounds-checked, so truncated
     * input raises IOException rather than an index error.
     */
    protected void parseHandshake(byte[] bsResponse) throws IOException, CryptoException, Exception {
        byte[] bsDecoded = codec.decode(bsResponse);
        DebugLog.logBytes(HsmSocket.decodeText(""), bsDecoded);
        int i = 0;
        // Three bytes are required up front: the version byte and the two bytes of the blob
        // length.
        checkLength(bsDecoded, i, 3);
        // [1] version
        version = bsDecoded[i++];
            DebugLog.logMessage(ModularArithmetic.decodeText("") + bsDecoded);
            DebugLog.logMessage(HsmSocket.decodeText("") + version);
        // [2] key blob length
        int l = 0;
        // Big-endian 16-bit length: bytes 0x01 0x00 give 256, so dataLength ranges from 0 to
        // 65535.
        l = (bsDecoded[i++] & 0x0ff);
        dataLength = (l) << 8;
        l = (bsDecoded[i++] & 0x0ff);
        dataLength += l;
        DebugLog.logMessage(ModularArithmetic.decodeText("") + dataLength);
        // [3] key blob
        checkLength(bsDecoded, i, dataLength + 2);
        // The check just above asks for dataLength + 2 bytes, so the key blob and the two bytes of
        // the following length are both known to be present before they are read.
        keyBlob = new byte[dataLength];
        System.arraycopy(bsDecoded, i, keyBlob, 0, dataLength);
        i += dataLength;
          
        l = 0;
        // Second big-endian length, this time for the extra block; when it is 0 no extra block is
        // read.
        l = (bsDecoded[i++] & 0x0ff);
        l = (l << 8);    
        l += (bsDecoded[i++] & 0x0ff);
        DebugLog.logMessage(HsmSocket.decodeText("") + l);
        // extraBlock is replaced only when the length is nonzero; a zero length leaves the old
        // extraBlock in place and instead sets entryCount to 0 below.
        if(l != 0) {
            checkLength(bsDecoded, i, l);
            extraBlock = new byte[l];
            System.arraycopy(bsDecoded, i, extraBlock, 0, l);
        } else {
            DebugLog.logMessage(ModularArithmetic.decodeText(""));
        }
        
        if(l != 0) {
            // Load key patterns
            checkLength(extraBlock, 0, 3);
            // This local keyCount shadows the field of the same name, so only entryCount changes
            // here and the keyCount set by applyHeader is left alone.
            int keyCount = 0;
            keyCount = (extraBlock[0] & 0x0ff);
            keyCount = (keyCount << 8);
            keyCount += (extraBlock[1] & 0x0ff);
            entryCount = keyCount;
            keyTable = new byte[entryCount][];
            
            // Bytes 0 and 1 hold the entry count and byte 2 is skipped; entry data starts at byte
            // 3. The earlier 3-byte check keeps l - 3 from going negative.
            byte[] keys = new byte[l-3];
            System.arraycopy(extraBlock, 3, keys, 0, l-3);
            
            int keyNum = 0;
            int begin = 0;
            int signNum = 0;
            // Each entry spans two ';' (0x3B) bytes. With keys "ab;cd;ef;gh;" and a count of 2,
            // entry 0 is "ab;cd" and entry 1 is "ef;gh". Running out of bytes before a second ';'
            // throws IOException.
            while (keyNum < entryCount) {
                signNum = 0;
                int sign = begin;
                // each entry ends at the second ';'
                while (signNum < 2) {
                    checkLength(keys, sign, 1);
                    if(keys[sign] == 0x003B) {
                        signNum++;
                    }
                    sign++;
                }
                
                // sign points one byte past the second ';', so the length sign-begin-1 keeps the
                // first ';' and drops the terminating one.
                keyTable[keyNum] = new byte[sign-begin-1];
                System.arraycopy(keys, begin, keyTable[keyNum], 0, sign-begin-1);
                keyNum++;
                begin = sign;
            }
        } else {
            // no key patterns
            entryCount = 0;
        }
    }
    
    // returns 0 if the digest matches, else -105
    protected int verifyChecksum(byte[] bsResponse) throws IOException, CryptoException, Exception {
        // Returns 0 when the HMAC matches and -105 when it does not. It decrypts with aesKey and
        // aesIv and checks with hmacKey, so encryptRequestN or encryptRequestY must have run first
        // in this instance.
        byte[] bsDecoded = codec.decode(bsResponse);
        
        // skip the first two bytes
        checkLength(bsDecoded, 0, 2);
        // The first two decoded bytes are not part of the ciphertext and are dropped before
        // decryption.
        byte[] bsSecondDecoded = new byte[bsDecoded.length-2];
        System.arraycopy(bsDecoded, 2, bsSecondDecoded, 0, bsDecoded.length-2);
        // decryptAes returns null on failure, and the next checkLength turns a null result into
        // IOException. Padding is not removed, so trailing pad bytes follow the parsed fields and
        // are ignored.
        byte[] bsSecondDecrypted = decryptAes(bsSecondDecoded);
        
        int i = 0;
        // Plaintext layout: 2-byte session key length, session key, 2-byte auth block length, auth
        // block, 1-byte digest length, digest.
        checkLength(bsSecondDecrypted, i, 2);
        // [1] session key
        int l = 0;
        l = (bsSecondDecrypted[i++] & 0x0ff); l = (l << 8); l += (bsSecondDecrypted[i++] & 0x0ff);
        checkLength(bsSecondDecrypted, i, l + 2);
        sessionKey = new byte[l];
        System.arraycopy(bsSecondDecrypted, i, sessionKey, 0, l);
        i += l;
            
        // [2] authentication block
        l = 0; 
        // The earlier check asked for l + 2 bytes, so this 2-byte length is known to be present.
        l = (bsSecondDecrypted[i++] & 0x0ff); l = (l << 8); l += (bsSecondDecrypted[i++] & 0x0ff);
        checkLength(bsSecondDecrypted, i, l + 1);
        authBlock = new byte[l];
        System.arraycopy(bsSecondDecrypted, i, authBlock, 0, l);
        i += l;
        
        // [3] hmac digest (1-byte length)
        l = 0; 
        // The digest length is a single byte (0 to 255), and the earlier check asked for l + 1
        // bytes to cover it.
        l = (bsSecondDecrypted[i++] & 0x0ff);
        checkLength(bsSecondDecrypted, i, l);
        byte[] bsDigest = new byte[l];
        System.arraycopy(bsSecondDecrypted, i, bsDigest, 0, l);
        i += l;
              
        // The HMAC covers the two length-prefixed fields together with their own length bytes,
        // exactly as they appear at the start of the plaintext. For a 48-byte key and a 10-byte
        // block that is 2 + 48 + 2 + 10 = 62 bytes.
        byte[] bsForHmacDigest = new byte[2 + sessionKey.length + 2 + authBlock.length];
        System.arraycopy(bsSecondDecrypted, 0, bsForHmacDigest, 0, bsForHmacDigest.length);
        
        // calculate hmac digest
        byte[] bsCalDigest = codec.hmac(hmacKey, bsForHmacDigest);
        
        // Compares the received digest with the computed one by length and then byte by byte.
        if (bytesEqual(bsDigest, bsCalDigest) == true) {
            // digest matched
        } else { 
            // digest not matched
            return -105;
        }
        
        return 0;
    }
    
    // returns 0 to continue, or a negative error code for the status byte
    protected int handleStatusResponse(byte[] bsResponse) throws IOException, CryptoException, Exception {
        // Reads the status from the last decoded byte. Status values 0x02 to 0x07 end with a
        // negative code. Any other value means the buffer is parsed from its start in the same
        // layout parseHandshake uses, and the method returns 0.
        byte[] bsDecoded = codec.decode(bsResponse);
        DebugLog.logBytes(HsmSocket.decodeText(""), bsDecoded);
        DebugLog.logMessage(ModularArithmetic.decodeText("") + (bsDecoded.length - 1));
        DebugLog.logMessage(HsmSocket.decodeText("") + bsDecoded.length);
        
        // Status is contained in the last byte
        checkLength(bsDecoded, 0, 1);
        // The status byte is the final byte, so for a full handshake-style body it is also the
        // last byte of that body's data.
        statusCode = bsDecoded[bsDecoded.length - 1];
        DebugLog.logMessage(ModularArithmetic.decodeText("") + statusCode);
        
        
        // The mapping is not sequential: 0x02 gives -501, 0x03 gives -502, 0x04 gives -504, and
        // 0x05 to 0x07 give -505 to -507.
        switch (statusCode) {
            case 0x02:
                DebugLog.logMessage(HsmSocket.decodeText(""));
                return -501;           
            case 0x03:
                DebugLog.logMessage(ModularArithmetic.decodeText(""));
                return -502;           
            case 0x04:
                DebugLog.logMessage(HsmSocket.decodeText(""));
                return -504;           
            case 0x05:
                DebugLog.logMessage(ModularArithmetic.decodeText(""));
                return -505;
            case 0x06:
                DebugLog.logMessage(HsmSocket.decodeText(""));
                return -506;
            case 0x07:
                DebugLog.logMessage(ModularArithmetic.decodeText(""));
                return -507;
            default:
                {
                    // Parses the same fields, with the same bounds checks, as parseHandshake,
                    // overwriting version, dataLength, keyBlob, extraBlock, entryCount and
                    // keyTable.
                    int i = 0;
                    checkLength(bsDecoded, i, 3);
                    // [1] version
                    version = bsDecoded[i++];
                    DebugLog.logMessage(HsmSocket.decodeText("") + version);
                    // [2] key blob length
                    int l = 0;
                    l = (bsDecoded[i++] & 0x0ff);
                    dataLength = (l) << 8;
                    l = (bsDecoded[i++] & 0x0ff);
                    dataLength += l;
                    DebugLog.logMessage(ModularArithmetic.decodeText("") + dataLength);
                    // [3] key blob
                    checkLength(bsDecoded, i, dataLength + 2);
                    keyBlob = new byte[dataLength];
                    System.arraycopy(bsDecoded, i, keyBlob, 0, dataLength);
                    i += dataLength;
                      
                    l = 0;
                    l = (bsDecoded[i++] & 0x0ff);
                    l = (l << 8);    
                    l += (bsDecoded[i++] & 0x0ff);
                    DebugLog.logMessage(HsmSocket.decodeText("") + l);
                    if(l != 0) {
                        checkLength(bsDecoded, i, l);
                        extraBlock = new byte[l];
                        System.arraycopy(bsDecoded, i, extraBlock, 0, l);
                    } else {
                        DebugLog.logMessage(ModularArithmetic.decodeText(""));
                    }
                    
                    if(l != 0) {
                        // Load key patterns
                        checkLength(extraBlock, 0, 3);
                        // As in parseHandshake, this local shadows the keyCount field, which stays
                        // as applyHeader left it.
                        int keyCount = 0;
                        keyCount = (extraBlock[0] & 0x0ff);
                        keyCount = (keyCount << 8);
                        keyCount += (extraBlock[1] & 0x0ff);
                        entryCount = keyCount;
                        keyTable = new byte[entryCount][];
                        
                        byte[] keys = new byte[l-3];
                        System.arraycopy(extraBlock, 3, keys, 0, l-3);
                        
                        int keyNum = 0;
                        int begin = 0;
                        int signNum = 0;
                        while (keyNum < entryCount) {
                            signNum = 0;
                            int sign = begin;
                            // each entry ends at the second ';'
                            while (signNum < 2) {
                                checkLength(keys, sign, 1);
                                if(keys[sign] == 0x003B) {
                                    signNum++;
                                }
                                sign++;
                            }
                            
                            keyTable[keyNum] = new byte[sign-begin-1];
                            System.arraycopy(keys, begin, keyTable[keyNum], 0, sign-begin-1);
                            keyNum++;
                            begin = sign;
                        }
                    } else {
                        // no key patterns
                        entryCount = 0;
                    }
                    break;
                }
        }
        
        return 0;
    }
    
    /**
     * Identical to encryptRequestN except for the type byte 'Y'; it draws a new session key and
     * derives new keys the same way.
     */
    protected byte[] encryptRequestY() throws IOException, CryptoException {
        // 세션 헤더 (21 바이트)
        byte[] bFullMessage = buildSessionHeader();
        
        // 1. 세션키 생성 (48바이트)
        KeyStreamGenerator generator = new KeyStreamGenerator();
        byte[] bSessionKey = generator.generate(48);
        
        // 2. 키 파생
        int iResult = deriveKeys(bSessionKey);
        
        // 3. RSA 암호화
        RsaPublicKey rsaPublicKey = new RsaPublicKey(keyBlob);
        int iKeyLength = 128;
        if (rsaPublicKey.modulusWordCount > 33)
            iKeyLength = 256;
        
        byte[] encryptedSessionKey = new byte[iKeyLength];
        iResult = KSNative.nativeEmeEncrypt(encryptedSessionKey, keyBlob, keyBlob.length, bSessionKey, bSessionKey.length);
        if (iResult != 0) {
            DebugLog.logMessage(ModularArithmetic.decodeText(""));
        }
        
        // 4. AES 암호화
        byte[] deviceIdBytes = getDeviceIdBytes();
        byte[] encryptedDeviceId = encryptAes(deviceIdBytes);
        
        // 5. 메시지 구성
        // header(21) + type(1) + key length(2) + encrypted key + encrypted id length(1) + encrypted id
        byte[] bLocalFullMessage = new byte[iKeyLength + 24 + 1 + encryptedDeviceId.length];
        
        // 6. 헤더 복사
        int loc = 0;
        System.arraycopy(bFullMessage, loc, bLocalFullMessage, 0, bFullMessage.length);
        loc += bFullMessage.length;

        // 7. message type = 'Y' (1 byte)
        bLocalFullMessage[loc++] = (byte)'Y';

        // 8. encrypted key length (2 bytes)
        bLocalFullMessage[loc++] = (byte)((iKeyLength>>8) & 0xFF);
        bLocalFullMessage[loc++] = (byte)(iKeyLength & 0xFF);

        // 9. encrypted key (iKeyLength bytes)
        System.arraycopy(encryptedSessionKey, 0, bLocalFullMessage, loc, iKeyLength);
        loc += iKeyLength;
        
        // 10. encrypted deviceID length (1 byte)
        bLocalFullMessage[loc++] = (byte)encryptedDeviceId.length;
        
        // 11. encrypted deviceID
        System.arraycopy(encryptedDeviceId, 0, bLocalFullMessage, loc, encryptedDeviceId.length);
        loc += encryptedDeviceId.length;
        
        // 12. 인코딩
        byte[] bAfterBase64Encoded = codec.encode(bLocalFullMessage);
        
        return bAfterBase64Encoded;
    }
    /**
     * Returns the 21-byte header followed by five zero bytes from array initialization. Unlike the
     * other builders, it does not pass the result through the codec.
     */
    protected byte[] buildEmptyRequest() throws IOException, CryptoException {
        byte[] bFullMessage = buildSessionHeader();
        
        // header followed by 5 zero bytes
        byte[] bLocalFullMessage = new byte[bFullMessage.length+5];
        
        //copy bFullMessage to bLocalFullMessage
        System.arraycopy(bFullMessage, 0, bLocalFullMessage, 0, bFullMessage.length);
        
        return bLocalFullMessage;
    }
    /**
     * Signs bsValue according to messageType and version, then AES-encrypts the signature, the
     * second file and the SignatureChecker result. It returns null on failure, setting errorCode
     * to -102 when signing or SignatureChecker throws. It needs processResponse or
     * processSignedResponse first (for messageType and the key material) and an encryptRequest
     * call (for aesKey and aesIv).
     */
    protected byte[] signAndEncrypt( String strPath,  byte[] bsValue) throws IOException, CryptoException, Exception {
        byte[] pResult = buildSessionHeader();
        // Two files are read from strPath plus fixed suffixes: the first goes to the signing and
        // checking steps, and the second is parsed as LicenseInfo and later sent verbatim.
        byte[] bsMessage = FileUtil.readFile(strPath + ModularArithmetic.decodeText(""));
        DebugLog.logBytes(HsmSocket.decodeText(""), bsMessage);
        byte[] bsSignatureValue = null;
        byte[] bsIniFile = FileUtil.readFile(strPath + ModularArithmetic.decodeText(""));
        
        // Same threshold as the request builders: a modulusWordCount of 33 or less selects 128,
        // anything larger selects 256.
        LicenseInfo configs = new LicenseInfo(bsIniFile);
        int iKeySize = 128;
        iKeySize = configs.newParser().modulusWordCount;
        if(33 >= iKeySize) {
            iKeySize = 128;
        } else {
            iKeySize = 256;
        }
        ///////////////////////////////////////////////////////////////////////
        // MESSAGE SIGNING
        ///////////////////////////////////////////////////////////////////////
        // SIGNING INPUT MESSAGE
        boolean isRandomUsed = false;
        try{
            //get sign
            DebugLog.logMessageWithTag(HsmSocket.decodeText(""),
                    ModularArithmetic.decodeText("") + messageType);
            DebugLog.logMessageWithTag(HsmSocket.decodeText(""),
                    ModularArithmetic.decodeText("") + version);
            // Message types not listed leave bsSignatureValue null, which makes the method return
            // null further down without setting errorCode. Any exception here, including a missing
            // certChain or key part, is caught below.
            switch(messageType) {
                case (byte)0xFF:
                    bsSignatureValue = new byte[bsMessage.length];
                    System.arraycopy(bsMessage, 0, bsSignatureValue, 0, bsMessage.length);
                    break;
                case (byte)0x01:
                case (byte)0x02:
                case (byte)0x03:
                {
                    int iCertCount = 0;
                    // Version 1 uses NativeSigner.sign; every other version uses signAsBase64.
                    // Single-key types always sign with entry 0.
                    if (version == 1)
                        bsSignatureValue = NativeSigner.sign(certChain[iCertCount], strPath, bsValue, iKeySize, isRandomUsed);
                    else
                        bsSignatureValue = NativeSigner.signAsBase64(certChain[iCertCount], strPath, bsValue, iKeySize, isRandomUsed);
                    break;
                }
                case (byte)0x04:
                {
                    // For type 0x04 the key part is chosen by size (firstKeyParts for 128,
                    // secondKeyParts for 256), and the random flag is forced to true.
                    if (version == 1)
                        bsSignatureValue = NativeSigner.sign((iKeySize == 128)? firstKeyParts[0] : secondKeyParts[0], strPath, bsValue, iKeySize, true);
                    else
                        bsSignatureValue = NativeSigner.signAsBase64((iKeySize == 128)? firstKeyParts[0] : secondKeyParts[0], strPath, bsValue, iKeySize, true);
                    break;
                }
                case (byte)0x11:
                case (byte)0x12:
                case (byte)0x13:
                {
                    // Signs once per certChain entry, up to keyCount, and totals each signature
                    // length plus 2 for its length prefix.
                    byte[][] bAllSignatures = new byte[keyCount][];
                    int iTotalLength = 0;
                    int iCertCount = 0;
                    while( iCertCount < keyCount) {
                        if(version == 1)
                            bAllSignatures[iCertCount] = NativeSigner.sign(certChain[iCertCount], strPath, bsValue, iKeySize, isRandomUsed);
                        else
                            bAllSignatures[iCertCount] = NativeSigner.signAsBase64(certChain[iCertCount], strPath, bsValue, iKeySize, isRandomUsed);
                        iTotalLength += (bAllSignatures[iCertCount].length + 2);
                        iCertCount++;
                    }
                    // Layout: one count byte, then for each signature a 2-byte big-endian length
                    // and its bytes. Two 128-byte signatures give 1 + 130 + 130 = 261 bytes. The
                    // count is cast to a byte.
                    bsSignatureValue = new byte[iTotalLength + 1];
                    bsSignatureValue[0] = (byte)keyCount;
                    iCertCount = 0;
                    int iMessageLength = 1;
                    while( iCertCount < keyCount) {
                        // byte 1
                        bsSignatureValue[iMessageLength++] = (byte)((bAllSignatures[iCertCount].length >>> 8)&0x0FF);
                        // byte 2
                        bsSignatureValue[iMessageLength++] = (byte)((bAllSignatures[iCertCount].length)&0x0FF);
                        // sign token
                        System.arraycopy(bAllSignatures[iCertCount], 0, bsSignatureValue, iMessageLength, bAllSignatures[iCertCount].length);
                        iMessageLength += bAllSignatures[iCertCount].length;
                        iCertCount++;
                    }
                    break;
                }
                case (byte)0x14:
                {
                    byte[][] bAllSignatures = new byte[keyCount][];
                    int iTotalLength = 0;
                    int iCertCount = 0;
                    while( iCertCount < keyCount) {
                        if(version == 1)
                            bAllSignatures[iCertCount] = NativeSigner.sign((iKeySize == 128)? firstKeyParts[iCertCount] : secondKeyParts[iCertCount], strPath, bsValue, iKeySize, true);
                        else
                            bAllSignatures[iCertCount] = NativeSigner.signAsBase64((iKeySize == 128)? firstKeyParts[iCertCount] : secondKeyParts[iCertCount], strPath, bsValue, iKeySize, true);
                        iTotalLength += (bAllSignatures[iCertCount].length + 2);
                        iCertCount++;
                    }
                    bsSignatureValue = new byte[iTotalLength + 1];
                    bsSignatureValue[0] = (byte)keyCount;
                    iCertCount = 0;
                    int iMessageLength = 1;
                    while( iCertCount < keyCount) {
                        // byte 1
                        bsSignatureValue[iMessageLength++] = (byte)((bAllSignatures[iCertCount].length >>> 8)&0x0FF);
                        // byte 2
                        bsSignatureValue[iMessageLength++] = (byte)((bAllSignatures[iCertCount].length)&0x0FF);
                        // sign token
                        System.arraycopy(bAllSignatures[iCertCount], 0, bsSignatureValue, iMessageLength, bAllSignatures[iCertCount].length);
                        iMessageLength += bAllSignatures[iCertCount].length;
                        iCertCount++;
                    }
                    break;
                }
            }
        } catch(java.lang.Exception e) {
            // A signing failure yields null together with errorCode -102, which callers can read
            // through getErrorCode.
            DebugLog.logMessageWithTag(HsmSocket.decodeText(""), ModularArithmetic.decodeText(""));
            // set error code
            errorCode = -102;
            return null;
        }
        SignatureChecker hmr = new SignatureChecker();
        try {
            // decryptAndStore runs before the null check on bsSignatureValue, so the caller's
            // bsValue array is zeroed in place even when no signature was produced.
            hmr.decryptAndStore(bsMessage, bsValue);
            if(bsValue != null) {
                if(bsValue.length > 0) {
                    for(int i = 0; i < bsValue.length; i++) {
                        bsValue[i] = (byte)0x00;
                    }
                }
            }
        } catch(java.lang.Exception e) {
            DebugLog.logMessageWithTag(HsmSocket.decodeText(""), ModularArithmetic.decodeText(""));
            // set error code
            errorCode = -102;
            return null;
        }
        // convert to bytes
        byte[] bstrMessage = hmr.lastResult.getSignature();
        
        // out stream for all key blocks to be used for encryption process
        byte[] bsLocalOutStream1;
        // Reached when messageType matched no case; errorCode is left unchanged.
        if(null == bsSignatureValue) {
            return null;
        }
        // Lengths are truncated to 16 bits for the signature and the file, and to 8 bits for the
        // checker result, so longer inputs would produce prefixes that do not match their data.
        bsLocalOutStream1 = new byte[2 + bsSignatureValue.length 
                                      + 2 + bsIniFile.length 
                                      + 1 + bstrMessage.length];
        
        int iLoc = 0;
        bsLocalOutStream1[iLoc++] = (byte)((bsSignatureValue.length >>> 8)&0x0FF);
        bsLocalOutStream1[iLoc++] = (byte)((bsSignatureValue.length)&0x0FF);
        System.arraycopy(bsSignatureValue, 0, bsLocalOutStream1, iLoc, bsSignatureValue.length);
        iLoc += bsSignatureValue.length;
        bsLocalOutStream1[iLoc++] = (byte)((bsIniFile.length >>> 8)&0x0FF);
        bsLocalOutStream1[iLoc++] = (byte)((bsIniFile.length)&0x0FF);
        System.arraycopy(bsIniFile, 0, bsLocalOutStream1, iLoc, bsIniFile.length);
        iLoc += bsIniFile.length;
        bsLocalOutStream1[iLoc++] = (byte)((bstrMessage.length)&0x0FF);
        System.arraycopy(bstrMessage, 0, bsLocalOutStream1, iLoc, bstrMessage.length);
        iLoc += bstrMessage.length;
        
        // encrypt
        byte[] bsFinalledMessage = encryptAes(bsLocalOutStream1);
        
        // header + 2-byte length + encrypted message
        byte[] bsLocalFullMessage = new byte[pResult.length + 2 + bsFinalledMessage.length];
        
        // Final frame: the 21-byte header, a 2-byte ciphertext length and the ciphertext, which is
        // then encoded.
        iLoc = 0;
        System.arraycopy(pResult, 0, bsLocalFullMessage, iLoc, pResult.length);
        iLoc += pResult.length;
        
        // add encrypted message length
        bsLocalFullMessage[iLoc++] = (byte)((bsFinalledMessage.length >>> 8)&0x0FF);
        bsLocalFullMessage[iLoc++] = (byte)((bsFinalledMessage.length)&0x0FF);
        
        // copy encrypted message
        System.arraycopy(bsFinalledMessage, 0, bsLocalFullMessage, iLoc, bsFinalledMessage.length);
        
        // encode
        byte[] bsAfterBase64Encoded = codec.encode(bsLocalFullMessage);
        
        return bsAfterBase64Encoded;
    }
    
    /**
     * Sends the string unencrypted: the header, a 2-byte big-endian length and the bytes from
     * getBytes() in the platform default charset. A null string is sent as a zero length with no
     * body.
     */
    protected byte[] encryptString(String strMessage) throws IOException, CryptoException {
        // if message is null, handle it as without message
        byte[] bFullMessage = buildSessionHeader();
        byte[] bLocalFullMessage = null;
        byte[] bsEncMsg = null;
        
        //getting enc message
        if( null != strMessage ) {
            // For "abc" the buffer is 21 + 2 + 3 = 26 bytes, with length bytes 0x00 0x03.
            bsEncMsg = strMessage.getBytes();
            DebugLog.logMessage(ModularArithmetic.decodeText("") + strMessage);
            DebugLog.logMessage(HsmSocket.decodeText("") + bFullMessage.length);
            
            // header + 2-byte message length + message
            bLocalFullMessage = new byte[bsEncMsg.length + 23];
            
            //copy bFullMessage to bLocalFullMessage
            System.arraycopy(bFullMessage, 0, bLocalFullMessage, 0, bFullMessage.length);
            int loc = bFullMessage.length;
            
            //save message length
            bLocalFullMessage[loc++] = (byte)((bsEncMsg.length >> 8)&0x0FF);
            bLocalFullMessage[loc++] = (byte)((bsEncMsg.length)&0x0FF);
            
            //set message to bLocalFullMessage, use System.arraycopy()
            System.arraycopy(bsEncMsg, 0, bLocalFullMessage, loc, bsEncMsg.length);
            loc += bsEncMsg.length;
            
            DebugLog.logMessage(ModularArithmetic.decodeText("") + bsEncMsg.length);
            DebugLog.logMessage(HsmSocket.decodeText("") + bLocalFullMessage.length);
                        
        } else {
                // 23 = the 21-byte header plus two zero length bytes, which is how a missing
                // message is told apart from the receiver's side.
                DebugLog.logMessage(ModularArithmetic.decodeText("") + strMessage);
                DebugLog.logMessage(HsmSocket.decodeText("") + bFullMessage.length);
                
                // header + 2-byte zero length
                bLocalFullMessage = new byte[23];
                
                //copy bFullMessage to bLocalFullMessage
                System.arraycopy(bFullMessage, 0, bLocalFullMessage, 0, bFullMessage.length);
                int loc = bFullMessage.length;
                
                bLocalFullMessage[loc++] = 0x0;
                bLocalFullMessage[loc++] = 0x0;
        }
        
        byte[] bAfterBase64Encoded = codec.encode(bLocalFullMessage);
                
        return bAfterBase64Encoded;
    }
    
    /**
     * Delegates entirely to the codec's check and returns its result unchanged.
     */
    protected int checkResponse(byte[] pResponse) throws IOException, CryptoException {
        int checkResult = this.codec.check(pResponse);
        return checkResult;
    }
    /**
     * Decodes the reply, records its first byte as messageType, decrypts everything after byte 3,
     * and parses the plaintext with applyHeader. It needs the AES key and IV from an earlier
     * encryptRequest call.
     */
    protected void processResponse(byte[] pData) throws IOException, CryptoException {
        byte[] pu = this.codec.decode(pData);
        checkLength(pu, 0, 3);
        // The 3-byte check guarantees pu.length - 3 is not negative, so the message array can be
        // sized safely.
        byte[] pMessage = new byte[pu.length-3];
        DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + pu);
        
        System.arraycopy(pu, 3, pMessage, 0, pu.length-3);
        
        byte[] pLast = this.decryptAes(pMessage);
        // messageType is updated before the decryption result is tested, so it changes even when
        // this method goes on to throw.
        messageType = (byte)pu[0];
        DebugLog.logMessageWithTag("", ModularArithmetic.decodeText("") + messageType);
        if (pLast == null) {
            throw new IOException("malformed response");
        }
        // applyHeader does no bounds checks of its own; an out-of-range read in it surfaces as
        // IndexOutOfBoundsException, which is rethrown here as IOException.
        try {
            applyHeader(pLast);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException(e);
        }
        DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + pLast);
    }
    
    /**
     * Returns whatever the codec's random produces, with no extra processing.
     */
    protected byte[] generateNonce() throws IOException, CryptoException {
        byte[] bResult = this.codec.random();
        return bResult;
    }
    
    // returns 0 if the response is empty, else -1
    public int checkEmptyResponse(byte[] bsResponse) throws IOException, CryptoException {
        // Returns 0 only for a zero-length array and -1 for anything else; a null array throws
        // NullPointerException.
        int result = 0;
        if(0 == bsResponse.length) {
            // empty signal is received
            result = 0;
        } else {
            // error code
            result = -1;
        }
        return result;
    }
    /**
     * Only encodes the given bytes; no header is added and nothing is encrypted.
     */
    protected byte[] wrapPayload(byte[] bMessage) throws IOException, CryptoException {
        byte[] bResult = this.codec.encode(bMessage);
        return bResult;
    }
    /**
     * Sends the bare 21-byte header, encoded; buildStatusRequest and buildPingRequest produce the
     * same bytes.
     */
    protected byte[] buildHeaderRequest() throws IOException, CryptoException {
        byte[] bHeader = buildSessionHeader();
        byte[] bResult = this.codec.encode(bHeader);
        return bResult;
    }
    
    protected byte[] buildStatusRequest() throws IOException, CryptoException {
        byte[] bHeader = buildSessionHeader();
        byte[] bResult = this.codec.encode(bHeader);
        return bResult;
    }
    
    /**
     * Despite its name, this only runs codec.decode; no AES step happens here.
     */
    protected byte[] decryptPayload(byte[] bPayload) throws IOException, CryptoException {
        byte[] bResult = this.codec.decode(bPayload);
        return bResult;
    }
    
    /**
     * Parses a decrypted payload according to messageType. Every length field is 2-byte big-endian
     * and every count is 1 byte. Unknown types leave all fields untouched. Reads are not
     * bounds-checked, and trailing padding after the parsed fields is ignored.
     */
    private void applyHeader(byte[] pData) {
        DebugLog.logMessageWithTag("", ModularArithmetic.decodeText("") + pData);
        // Types 0xFF, 0x01 and 0x02 carry one length-prefixed item at offset 0, which becomes
        // certChain[0].
        if(this.messageType == (byte)0xFF) {
            int i = 0;
            // result size
            this.certChain = new byte[1][];
            int l = 0;
            l = (pData[i++] & 0x0ff); l = (l << 8); l += (pData[i++] & 0x0ff);
            this.certChain[0] = new byte[l];
            System.arraycopy(pData, i, this.certChain[0], 0, l);
            i += l;
            DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + this.certChain);
        } else if(this.messageType == (byte)0x01 || this.messageType == (byte)0x02) {
            int i = 0;
            // result size
            this.certChain = new byte[1][];
            int l = 0;
            l = (pData[i++] & 0x0ff); l = (l << 8); l += (pData[i++] & 0x0ff);
            this.certChain[0] = new byte[l];
            System.arraycopy(pData, i, this.certChain[0], 0, l);
            i += l;
            DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + this.certChain);
        } else if(this.messageType == (byte)0x03) {
            // Type 0x03 carries the single item of the earlier types, followed by a
            // length-prefixed trailer.
            int i = 0;
            // result size
            this.certChain = new byte[1][];
            int l = 0;
            l = (pData[i++] & 0x0ff); l = (l << 8); l += (pData[i++] & 0x0ff);
            this.certChain[0] = new byte[l];
            System.arraycopy(pData, i, this.certChain[0], 0, l);
            i += l;
            DebugLog.logMessageWithTag("", ModularArithmetic.decodeText("") + this.certChain);
            
            l = 0;
            l = (pData[i++] & 0x0ff);
            l = (l << 8);    
            l += (pData[i++] & 0x0ff);
            this.trailer = new byte[l];
            System.arraycopy(pData, i, this.trailer, 0, l);
            i += l;
            DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + this.trailer);
        } else if(this.messageType == (byte)0x04) {
            // skip the 2-byte prefix
            int i = 2;
            // Type 0x04 skips a 2-byte prefix, then reads a 20-byte part and a 32-byte part at
            // fixed sizes, with no length fields.
            this.firstKeyParts = new byte[1][];
            this.secondKeyParts = new byte[1][];
            this.firstKeyParts[0] = new byte[20];
            this.secondKeyParts[0] = new byte[32];
            System.arraycopy(pData, i, this.firstKeyParts[0], 0, 20);
            i += 20;
            System.arraycopy(pData, i, this.secondKeyParts[0], 0, 32);
            i += 32;
            DebugLog.logMessageWithTag("", ModularArithmetic.decodeText("") + this.firstKeyParts);
            DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + this.secondKeyParts);
            
            // The trailer's length follows straight after the two parts, at offset 54.
            int l = 0;
            l = (pData[i++] & 0x0ff);
            l = (l << 8);    
            l += (pData[i++] & 0x0ff);
            this.trailer = new byte[l];
            System.arraycopy(pData, i, this.trailer, 0, l);
            i += l;
            DebugLog.logMessageWithTag("", ModularArithmetic.decodeText("") + this.trailer);
            
        } else if(this.messageType == (byte)0x11 || this.messageType == (byte)0x12) {
            // entry count is at offset 2
            int i = 2;
            // Types 0x11 and 0x12 skip two bytes, read a 1-byte count (0 to 255), then read that
            // many length-prefixed certChain entries.
            this.keyCount = (pData[i++] & 0x0ff);
            this.certChain = new byte[this.keyCount][];
            
            int iCertCount = 0;
            while( iCertCount < this.keyCount) {
                int l = 0;
                l = (pData[i++] & 0x0ff); l = (l << 8); l += (pData[i++] & 0x0ff);
                this.certChain[iCertCount] = new byte[l];
                System.arraycopy(pData, i, this.certChain[iCertCount], 0, l);
                i += l;
                iCertCount++;
            }
            DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + this.certChain);
        } else if(this.messageType == (byte)0x13) {
            // entry count is at offset 2
            int i = 2;
            // Type 0x13 is laid out like 0x11 and 0x12, with a length-prefixed trailer after the
            // last entry.
            this.keyCount = (pData[i++] & 0x0ff);
            this.certChain = new byte[this.keyCount][];
            
            int iCertCount = 0;
            while( iCertCount < this.keyCount) {
                int l = 0;
                l = (pData[i++] & 0x0ff); l = (l << 8); l += (pData[i++] & 0x0ff);
                this.certChain[iCertCount] = new byte[l];
                System.arraycopy(pData, i, this.certChain[iCertCount], 0, l);
                i += l;
                iCertCount++;
            }
            DebugLog.logMessageWithTag("", ModularArithmetic.decodeText("") + this.certChain);
            
            int l = 0;
            l = (pData[i++] & 0x0ff);
            l = (l << 8);    
            l += (pData[i++] & 0x0ff);
            this.trailer = new byte[l];
            System.arraycopy(pData, i, this.trailer, 0, l);
            i += l;
            DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + this.trailer);
            
        } else if(this.messageType == (byte)0x14) {
            // entry count is at offset 2
            int i = 2;
            // Type 0x14 skips two bytes, reads a 1-byte count, then reads that many fixed 54-byte
            // records.
            this.keyCount = (pData[i++] & 0x0ff);
            this.firstKeyParts = new byte[this.keyCount][];
            this.secondKeyParts = new byte[this.keyCount][];
            
            int iCertCount = 0;
            while( iCertCount < this.keyCount) {
                // Each record opens with two bytes that are skipped, followed by 20- and 32-byte
                // parts. With a count of 2, the trailer length sits at offset 3 + 2 * 54 = 111.
                i++;    i++;
                this.firstKeyParts[iCertCount] = new byte[20];
                System.arraycopy(pData, i, this.firstKeyParts[iCertCount], 0, 20);
                i += 20;
                this.secondKeyParts[iCertCount] = new byte[32];    
                System.arraycopy(pData, i, this.secondKeyParts[iCertCount], 0, 32);
                i += 32;
                iCertCount++;
            }
            DebugLog.logMessageWithTag("", ModularArithmetic.decodeText("") + this.firstKeyParts);
            DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + this.secondKeyParts);
            
            int l = 0;
            l = (pData[i++] & 0x0ff);
            l = (l << 8);    
            l += (pData[i++] & 0x0ff);
            this.trailer = new byte[l];
            System.arraycopy(pData, i, this.trailer, 0, l);
            i += l;
            DebugLog.logMessageWithTag("", ModularArithmetic.decodeText("") + this.trailer);
        }
    }
    
    /**
     * The header is always 21 bytes: the operator code from SimInfo, then the 20-byte ID from
     * getDeviceIdBytes. Every request builder relies on this fixed size.
     */
    private byte[] buildSessionHeader() {
        byte[] deviceId = getDeviceIdBytes();
        byte[] bsHeader = new byte[1 + 20];
        bsHeader[0] = SimInfo.getOperatorCode(); // OperatorCode
        System.arraycopy(deviceId, 0, bsHeader, 1, 20);
        
        return bsHeader;
    }
    ///////////////////////////////////////////////////////////////////////
    // UTILITY FUNCTIONS
    ///////////////////////////////////////////////////////////////////////
    // return true or false, between 2 bytes array
    private static void checkLength(byte[] buf, int off, int len) throws IOException {
        // Throws IOException for a null buffer, a negative offset or length, or fewer than len
        // bytes remaining after off. The check is written as buf.length - off so that off + len
        // cannot overflow.
        if (buf == null || off < 0 || len < 0 || len > buf.length - off) {
            throw new IOException("malformed response");
        }
    }
    
    /**
     * Returns false on a length mismatch or at the first differing byte, and true only when every
     * byte matches.
     */
    private boolean bytesEqual(byte[] pb, byte[] pb1) {
        int len = pb.length;
        
        if( len != pb1.length ) {
            return false;
        }
        
        int i = 0;
        for( i = 0; i < len; i++ ) {
            if( pb[i] != pb1[i] ) {
                return false;
            }
        }
        
        return true;
    }
    
    
    /**
     * Produces the same encoded 21-byte header as buildHeaderRequest.
     */
    protected byte[] buildPingRequest() throws IOException, CryptoException, Exception {
        byte[] pResult = buildSessionHeader();
        pResult = this.codec.encode(pResult);
        return pResult;
    }
    /**
     * Stores the 2-byte length-prefixed body in extraInfo and always returns 0. Bytes after the
     * body are ignored, and a short buffer throws IOException.
     */
    protected int parseMessageData( byte[] pData) throws IOException, CryptoException, Exception {
        int result = 0;
        byte[] pu = this.codec.decode(pData);
        
        int i = 0;
        checkLength(pu, i, 2);
        // message length
        int l = 0;
        l = (pu[i++] & 0x0ff);
        l = (l << 8);
        l += (pu[i++] & 0x0ff);
        
        checkLength(pu, i, l);
        this.extraInfo = new byte[l];
        System.arraycopy(pu, i, this.extraInfo, 0, l);
        
        return result;
    }
    
    /**
     * Chains three digests: md1 = digest(session key), md2 = digest(md1), md3 = digest(md2), each
     * contributing 20 bytes to a 60-byte buffer. The result value is always 1.
     */
    private int deriveKeys(byte[] bSessionKey) {
        Sha1Digest digestCalculator = new Sha1Digest();
        byte[] md1 = digestCalculator.digest(bSessionKey);
        byte[] md2 = digestCalculator.digest(md1);
        byte[] md3 = digestCalculator.digest(md2);
        byte[] mdBuffer = new byte[20 * 3];
        System.arraycopy(md1, 0, mdBuffer, 0, 20);
        System.arraycopy(md2, 0, mdBuffer, 20, 20);
        System.arraycopy(md3, 0, mdBuffer, 40, 20);
        // Bytes 0-15 become the AES key, 16-31 the IV and 32-51 the HMAC key; bytes 52-59 are not
        // used.
        System.arraycopy(mdBuffer, 0, aesKey, 0, 16);
        System.arraycopy(mdBuffer, 16, aesIv, 0, 16);
        System.arraycopy(mdBuffer, 32, hmacKey, 0, 20);
        return 1;
    }

    /**
     * Reads the file at strPath plus a fixed suffix, AES-encrypts it, and frames it as header,
     * 2-byte ciphertext length and ciphertext before encoding. It needs keys from an earlier
     * encryptRequest call.
     */
    protected byte[] buildLoginRequest( String strPath) throws IOException, CryptoException {
        byte[] bsHeader = buildSessionHeader();
        byte[] bsMessage = FileUtil.readFile(strPath + HsmSocket.decodeText(""));
        
        byte[] bsMessageEncrypted = encryptAes(bsMessage);
        
        byte[] bsLocalFullMessage = new byte[bsHeader.length + bsMessageEncrypted.length + 2];
        
        int iLoc = 0;
        System.arraycopy(bsHeader, 0, bsLocalFullMessage, iLoc, bsHeader.length);
        iLoc += bsHeader.length;
        bsLocalFullMessage[iLoc++] = (byte)(((bsMessageEncrypted.length) >> 8) & 0x0FF);
        bsLocalFullMessage[iLoc++] = (byte)((bsMessageEncrypted.length) & 0x0FF);
        System.arraycopy(bsMessageEncrypted, 0, bsLocalFullMessage, iLoc, bsMessageEncrypted.length);
        iLoc += bsMessageEncrypted.length;
        
        byte[] bsAfterBase64Encoded = codec.encode(bsLocalFullMessage);
        
        return bsAfterBase64Encoded;
    }
    
    /**
     * Pads the input, then encrypts with the derived AES key and IV. Any exception from AesCipher
     * is swallowed and null is returned instead.
     */
    private byte[] encryptAes(byte[] pResult) {
        // The pad length is always 1 to 16 and every pad byte equals it: 37 bytes get 11 bytes of
        // 0x0B, and 32 bytes get a full block of 0x10, giving 48 in both cases.
        int iPadLength = 16 - (pResult.length % 16);
        byte[] bMessageEncryption = new byte[pResult.length + iPadLength];
        System.arraycopy(pResult, 0, bMessageEncryption, 0, pResult.length);
        for(int i = 0; i < iPadLength; i++) {
            bMessageEncryption[pResult.length + i] = (byte)(iPadLength);
        }
        try {
            AesCipher aes = new AesCipher();
            byte[] encrypted = aes.encrypt(bMessageEncryption, aesKey, aesIv);
            return encrypted;
        }catch(java.lang.Exception e) {
            String msg = e.toString();
        }
        return null;
    }
    
    /**
     * Returns a 20-byte buffer filled with spaces (0x20). The SimInfo string is copied into the
     * front only when its bytes number 10, 11 or 12; any other length leaves the buffer all
     * spaces.
     */
    private byte[] getDeviceIdBytes() {
        // Caches the string in the deviceId field on each call; getBytes uses the platform default
        // charset.
        deviceId = SimInfo.getPhoneNumber();
        byte[] deviceId2 = deviceId.getBytes();
        
        byte[] deviceId3 = new byte[20];
        
        // pad with spaces
        for(int i = 19; i >=0 ; i--)
            deviceId3[i] = 0x20;
        
        if(10 == deviceId2.length) {
            System.arraycopy(deviceId2, 0, deviceId3, 0, 10);
        } else if(11 == deviceId2.length) {
            System.arraycopy(deviceId2, 0, deviceId3, 0, 11);
        } else if(12 == deviceId2.length) {
            System.arraycopy(deviceId2, 0, deviceId3, 0, 12);
        }
        return deviceId3;
    }
    
    /**
     * Decrypts with the derived AES key and IV and returns null on an exception or an empty
     * result. Padding is left in place, so callers receive the pad bytes at the end.
     */
    private byte[] decryptAes(byte[] pData) {
        byte[] decrypted = null;
        try {
            AesCipher aes = new AesCipher();
            decrypted = aes.decrypt(pData, aesKey, aesIv);
            if(null == decrypted) {
                return null;
            }
        }catch(java.lang.Exception e) {
            String msg = e.toString();
        }
        
        if(null == decrypted || 0 == decrypted.length) {
            return null;
        }
        // The last byte is read as a signed Java byte, so values of 0x80 and above are negative.
        // Only values above 16 are logged, and the data is returned either way.
        int filledPad = decrypted[decrypted.length-1];
        if(filledPad > 16) {
            DebugLog.logMessage(HsmSocket.decodeText(""));
        }
        
        return decrypted;
    }
    /**
     * Performs the same decode, decrypt and applyHeader steps as processResponse, with the same
     * 3-byte skip and the same error handling.
     */
    protected void processSignedResponse(byte[] bsResponse) throws IOException, CryptoException {
        byte[] pu = this.codec.decode(bsResponse);
        checkLength(pu, 0, 3);
        byte[] pMessage = new byte[pu.length-3];
        
        System.arraycopy(pu, 3, pMessage, 0, pu.length-3);
        
        byte[] pLast = this.decryptAes(pMessage);
        // As in processResponse, messageType is set before the decryption result is checked.
        this.messageType = (byte)pu[0];
        if (pLast == null) {
            throw new IOException("malformed response");
        }
        try {
            applyHeader(pLast);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException(e);
        }
        DebugLog.logMessageWithTag("", HsmSocket.decodeText("") + pLast);
    }
    /**
     * Reports -102 after signAndEncrypt has failed in signing or in SignatureChecker, and 0 if
     * that has never happened.
     */
    protected int getErrorCode() {
        return errorCode;
    }
    /**
     * Returns -101 when the first decoded byte is 0x01 and 0 for any other value; an empty decoded
     * buffer throws IOException.
     */
    protected int checkResultCode( byte[] pData) throws IOException, CryptoException {
        byte[] pu = this.codec.decode(pData);
        checkLength(pu, 0, 1);
        if(pu[0] == 0x01)
            return -101;
        return 0;
    }
}
