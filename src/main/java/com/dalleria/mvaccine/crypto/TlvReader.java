/*
 * Walks a DER SEQUENCE of entries and keeps only the last values it meets. Each entry is a
 * SEQUENCE that starts with an OBJECT IDENTIFIER, stored in tagValueA, and may be followed by a
 * SEQUENCE of fields. Each field is a SEQUENCE of an OBJECT IDENTIFIER (tagValueB) and either an
 * IA5String (tagValueC) or a nested SEQUENCE that is skipped. The constructor performs the whole
 * walk, relying on the field initializer to set codec before the constructor body runs, and any
 * malformed element surfaces as CryptoException.
 */
package com.dalleria.mvaccine.crypto;

public final class TlvReader
{
    public TlvReader(byte data[])
        throws CryptoException
    {
        skipSequence(data, 0);
    }

    public int readFirstValue(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readObjectIdentifier(data, offset);
        tagValueA = new byte[dernode.contentLength];
        System.arraycopy(dernode.value, 0, tagValueA, 0, dernode.contentLength);
        return dernode.headerLength;
    }

    public int readSecondValue(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readObjectIdentifier(data, offset);
        tagValueB = new byte[dernode.contentLength];
        System.arraycopy(dernode.value, 0, tagValueB, 0, dernode.contentLength);
        return dernode.headerLength;
    }

    /**
     * Tag byte 22 is IA5String, whose contents are kept in tagValueC; tag 48 is SEQUENCE, which is
     * skipped by header plus content; any other tag throws. The IA5String case advances by
     * headerLength alone.
     */
    public int readTagged(byte data[], int offset)
        throws CryptoException
    {
        int j = codec.toUnsigned(data[offset]);
        int end;
        if(j == 22)
        {
            DerNode dernode1 = codec.readIa5String(data, offset);
            tagValueC = new byte[dernode1.contentLength];
            System.arraycopy(dernode1.value, 0, tagValueC, 0, dernode1.contentLength);
            end = offset + dernode1.headerLength;
        } else
        if(j == 48)
        {
            DerNode dernode2 = codec.readSequence(data, offset);
            end = offset + dernode2.headerLength + dernode2.contentLength;
        } else
        {
            throw new CryptoException(DatePrefix.decodeString(""));
        }
        return end - offset;
    }

    public int skipField(byte data[], int offset)
        throws CryptoException
    {
        int valueOffset = codec.readSequence(data, offset).headerLength + offset;
        int tagOffset = valueOffset + readSecondValue(data, valueOffset);
        return tagOffset + readTagged(data, tagOffset) - offset;
    }

    /**
     * An entry whose OBJECT IDENTIFIER already fills it returns at once. Otherwise fields are
     * skipped until the consumed count reaches the bound, and a negative position throws.
     */
    public int skipEntry(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readSequence(data, offset);
        int contentLength = dernode.contentLength;
        int pos = offset + dernode.headerLength;
        pos += readFirstValue(data, pos);
        int consumed = pos - offset;
        if(consumed >= dernode.headerLength + contentLength)
            return consumed;
        DerNode dernode1 = codec.readSequence(data, pos);
        int fieldPos = pos + dernode1.headerLength;
        do
        {
            fieldPos += skipField(data, fieldPos);
            if(fieldPos < 0)
                throw new CryptoException(SocketConnection.decodeString(""));
            consumed = fieldPos - offset;
        } while(consumed < dernode1.headerLength + contentLength);
        return consumed;
    }

    /**
     * Keeps skipping entries until the outer SEQUENCE's header plus content has been consumed. The
     * loop body runs once before the first check, so skipEntry is always called at least once.
     */
    public int skipSequence(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readSequence(data, offset);
        int pos = offset + dernode.headerLength;
        int consumed;
        do
        {
            pos += skipEntry(data, pos);
            if(pos < 0)
                throw new CryptoException(DatePrefix.decodeString(""));
            consumed = pos - offset;
        } while(consumed < dernode.headerLength + dernode.contentLength);
        return consumed;
    }

    public DerCodec codec = new DerCodec();
    byte tagValueA[] = null;
    byte tagValueB[] = null;
    byte tagValueC[] = null;
}
