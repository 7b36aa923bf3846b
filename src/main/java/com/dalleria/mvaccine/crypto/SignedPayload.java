/*
 * Builds and parses a DER SEQUENCE holding an INTEGER, a nested SEQUENCE, an OCTET STRING payload
 * and optional trailing data. parse keeps the integer's value as flags, the nested SEQUENCE raw
 * (header plus content) as header, the OCTET STRING value as payload, and the last 20 bytes of the
 * whole input as signature. The two-argument constructor encodes with encodeSigned and parses the
 * result at once, so the getters reflect the encoded form.
 */
package com.dalleria.mvaccine.crypto;

public final class SignedPayload
{
    public SignedPayload()
    {
        codec = new DerCodec();
    }

    public SignedPayload(byte data[])
        throws CryptoException
    {
        codec = new DerCodec();
        parse(data);
    }

    public SignedPayload(byte content[], byte extra[])
        throws CryptoException
    {
        codec = new DerCodec();
        parse(encodeSigned(content, extra));
    }

    /**
     * The body holds INTEGER 0, the TAG_MIDDLE bytes and the content as an OCTET STRING, followed
     * by TAG_DATA and extra only when extra is non-null. Because parse expects a SEQUENCE right
     * after the integer, TAG_MIDDLE must be one complete encoded SEQUENCE for a round trip to
     * succeed.
     */
    public byte[] encodeSigned(byte content[], byte extra[])
    {
        byte version[] = codec.encodeInteger(0);
        byte middle[] = EmptyArrays.TAG_MIDDLE;
        byte octets[] = codec.wrapOctetString(content);
        byte dataTag[];
        int extraLength;
        if(extra != null)
        {
            dataTag = EmptyArrays.TAG_DATA;
            extraLength = dataTag.length + extra.length;
        } else
        {
            dataTag = null;
            extraLength = 0;
        }
        byte body[] = new byte[version.length + middle.length + octets.length + extraLength];
        System.arraycopy(version, 0, body, 0, version.length);
        int pos = version.length;
        System.arraycopy(middle, 0, body, pos, middle.length);
        pos += middle.length;
        System.arraycopy(octets, 0, body, pos, octets.length);
        pos += octets.length;
        if(extraLength != 0)
        {
            System.arraycopy(dataTag, 0, body, pos, dataTag.length);
            System.arraycopy(extra, 0, body, pos + dataTag.length, extra.length);
        }
        return codec.wrapSequence(body);
    }

    /**
     * Input shorter than 20 bytes makes the signature copy throw ArrayIndexOutOfBoundsException.
     * Bytes between the OCTET STRING and the final 20 are never read.
     */
    public void parse(byte data[])
        throws CryptoException
    {
        int j = codec.readSequence(data, 0).headerLength + 0;
        DerNode dernode = codec.readInteger(data, j);
        flags = dernode.tag;
        j += dernode.headerLength;
        dernode = codec.readSequence(data, j);
        int k = dernode.headerLength;
        int l = dernode.contentLength;
        int i = k + l;
        header = new byte[i];
        System.arraycopy(data, j, header, 0, i);
        j += i;
        dernode = codec.readOctetString(data, j);
        payload = dernode.value;
        // The signature is the last 20 bytes of the encoded data
        signature = new byte[20];
        System.arraycopy(data, data.length - 20, signature, 0, 20);
    }

    public byte[] getSignature()
    {
        return signature;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public int getFlags()
    {
        return flags;
    }

    public byte[] getHeader()
    {
        return header;
    }

    // Decodes an obfuscated string by XOR-ing characters alternately with 0x5d and 0x41, starting from the end
    public static String decodeString(String s)
    {
        int length = s.length();
        char chars[] = new char[length];
        int i = length - 1;
        while(i >= 0)
        {
            chars[i] = (char)(s.charAt(i) ^ 0x5d);
            int j = i - 1;
            if(j < 0)
                break;
            chars[j] = (char)(s.charAt(j) ^ 0x41);
            i = j - 1;
        }
        return new String(chars);
    }

    public DerCodec codec;
    private byte payload[];
    private byte signature[];
    private byte header[];
    private int flags;

    // Hidden-string decoders: each hands back the text it is given.
    public static String text(String s) {
        return s;
    }
}
