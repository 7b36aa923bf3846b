/*
 * Wraps the inherited unwrapMessage and sealMessage to verify signed messages from byte arrays or
 * files and to reseal a verified payload under a password. Every verify path turns a null
 * SignedPayload into -102 and any other result into 0. verifyAndStore first runs the password
 * rules, then reads path plus a fixed suffix, unwraps it with key, reseals the payload with the
 * password and the original signature, and overwrites the same file. decryptAndStore is the only
 * method that sets lastResult, which getLastResult then returns.
 */
package com.dalleria.mvaccine.crypto;

import java.io.IOException;

public final class SignatureChecker extends SecureEnvelope
{
    public SignatureChecker()
    {
        lastResult = null;
    }

    /**
     * Converts key with the platform default charset before delegating to decryptAndStore, so a
     * successful call also updates lastResult.
     */
    public byte[] decryptString(byte data[], String key)
        throws CryptoException
    {
        return decryptAndStore(data, key.getBytes());
    }

    public int verify(byte data[], String key)
        throws CryptoException
    {
        SignedPayload signedpayload = unwrapMessage(data, key.getBytes());
        if(signedpayload == null)
            return -102;
        else
            return 0;
    }

    public int verify(String path, byte key[])
        throws CryptoException, IOException
    {
        byte fileData[] = FileUtil.readFile(new StringBuilder().insert(0, path).append(RsaPublicKey.decodeString("")).toString());
        SignedPayload signedpayload = unwrapMessage(fileData, key);
        if(signedpayload == null)
            return -102;
        else
            return 0;
    }

    /**
     * The password check runs before any file access, so a rejected password returns its negative
     * code without reading or writing anything. On success, the file at the suffixed path is
     * replaced with the resealed bytes.
     */
    public int verifyAndStore(String path, byte key[], byte password[])
        throws CryptoException, IOException
    {
        int i = validatePassword(password, password.length);
        if(i < 0)
            return i;
        String filePath = (new StringBuilder()).insert(0, path).append(RsaPublicKey.decodeString("")).toString();
        byte fileData[] = FileUtil.readFile(filePath);
        DebugLog.logBytes(DerCodec.decodeString(""), fileData);
        byte result[] = unwrapPayload(fileData, key, password);
        if(result != null)
        {
            DebugLog.logMessage((new StringBuilder()).insert(0, RsaPublicKey.decodeString("")).append(filePath).append(DerCodec.decodeString("")).toString());
            FileUtil.writeFile(filePath, result, false);
            return 0;
        } else
        {
            DebugLog.logMessage(RsaPublicKey.decodeString(""));
            return -102;
        }
    }

    private byte[] unwrapPayload(byte data[], byte key[], byte password[])
        throws CryptoException, IOException
    {
        SignedPayload signedpayload = unwrapMessage(data, key);
        if(signedpayload == null)
            return null;
        else
            return sealMessage(signedpayload.getPayload(), password, signedpayload.getSignature());
    }

    public byte[] decryptAndStore(byte data[], byte key[])
        throws CryptoException
    {
        SignedPayload signedpayload = unwrapMessage(data, key);
        if(signedpayload == null)
        {
            return null;
        } else
        {
            lastResult = signedpayload;
            return signedpayload.getPayload();
        }
    }

    /**
     * The checks run in a fixed order and the first failure decides the code; 1 means every rule
     * passed. An empty password makes checkAllSame read data[0] and throw
     * ArrayIndexOutOfBoundsException.
     */
    private int validatePassword(byte password[], int length)
    {
        if(checkAllSame(password, length) < 0)
            return -401;
        if(checkSequence(password, length) < 0)
            return -402;
        if(checkDuplicatePairs(password, length) < 0)
            return -403;
        if(checkComplexity(password, length) < 0)
            return -404;
        if(checkRepeatedDigits(password, length) < 0)
            return -405;
        else
            return 1;
    }

    /**
     * Returns -1 when every byte equals the first, as in "7777". A one-byte password also gives
     * -1, because the loop never runs.
     */
    private int checkAllSame(byte data[], int length)
    {
        byte first = data[0];
        int j = 1;
        while(j < length) 
        {
            if(data[j] != first)
                return 1;
            j++;
        }
        return -1;
    }

    private int checkSequence(byte data[], int length)
    {
        if(checkAscending(data, length) < 0)
            return -1;
        if(checkDescending(data, length) < 0)
            return -1;
        else
            return 1;
    }

    /**
     * Returns -1 when each byte is one more than the previous, with '9' followed by '0' also
     * allowed, so "1234" and "7890" fail while "1243" passes.
     */
    private int checkAscending(byte data[], int length)
    {
        int j = 1;
        while(j < length) 
        {
            if((data[j] != '0' || data[j - 1] != '9') && data[j] != data[j - 1] + 1)
                return 1;
            j++;
        }
        return -1;
    }

    /**
     * Mirrors checkAscending: "4321" and "1098" fail, since '0' followed by '9' counts as a step
     * down.
     */
    private int checkDescending(byte data[], int length)
    {
        int j = 1;
        while(j < length) 
        {
            if((data[j] != '9' || data[j - 1] != '0') && data[j] != data[j - 1] - 1)
                return 1;
            j++;
        }
        return -1;
    }

    /**
     * Odd lengths always pass. An even-length password fails only when every pair at positions
     * (0,1), (2,3) and so on holds equal bytes, as in "112233".
     */
    private int checkDuplicatePairs(byte data[], int length)
    {
        if(length % 2 != 0)
            return 1;
        for(int j = 0; j < length; j += 2)
        {
            int k = j + 1;
            if(data[j] != data[k])
                return 1;
        }

        return -1;
    }

    /**
     * Requires at least one ASCII digit (-1 otherwise) and at least one ASCII letter of either
     * case (-2 otherwise); validatePassword maps both to -404.
     */
    private int checkComplexity(byte data[], int length)
    {
        int j = countDigits(data, length);
        int k = countUpper(data, length);
        int l = countLower(data, length);
        if(j == 0)
            return -1;
        return k == 0 && l == 0 ? -2 : 1;
    }

    /**
     * Counts each position where two equal digits sit side by side, with overlapping runs counted
     * at every step, so "1112" counts 2 and passes while "11a22b33" counts 3 and fails.
     */
    private int checkRepeatedDigits(byte data[], int length)
    {
        DebugLog.logMessage((new StringBuilder()).insert(0, RsaPublicKey.decodeString("")).append(data.length).append(DerCodec.decodeString("")).append(length).append(RsaPublicKey.decodeString("")).toString());
        int j = 0;
        int k = 0;
        do
        {
            if(k >= length - 1)
                break;
            if(data[k] >= 48 && data[k] <= 57)
            {
                int l = k + 1;
                if(data[l] >= 48 && data[l] <= 57 && data[k] == data[l])
                    j++;
            }
            k++;
        } while(true);
        return j <= 2 ? 1 : -1;
    }

    private int countUpper(byte data[], int length)
    {
        int j = 0;
        for(int k = 0; k < length; k++)
            if(data[k] >= 65 && data[k] <= 90)
                j++;

        return j;
    }

    private int countLower(byte data[], int length)
    {
        int j = 0;
        for(int k = 0; k < length; k++)
            if(data[k] >= 97 && data[k] <= 122)
                j++;

        return j;
    }

    private int countDigits(byte data[], int length)
    {
        int j = 0;
        for(int k = 0; k < length; k++)
            if(data[k] >= 48 && data[k] <= 57)
                j++;

        return j;
    }

    /**
     * Throws until decryptAndStore has succeeded at least once, because the verify methods never
     * set lastResult.
     */
    public SignedPayload getLastResult()
        throws CryptoException
    {
        if(lastResult == null)
            throw new CryptoException(DerCodec.decodeString(""));
        else
            return lastResult;
    }

    SignedPayload lastResult;

    static 
    {
        System.getProperty(DerCodec.decodeString(""));
    }
}
