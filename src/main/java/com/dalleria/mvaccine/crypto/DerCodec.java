/*
 * Builds and parses DER tag-length-value elements by hand over byte arrays. The wrap methods
 * prepend a tag and a short, one-byte or two-byte length to content. The read methods check the
 * tag byte at an offset, call readLength and return a DerNode. For SEQUENCE, SET and context tags
 * the node's headerLength covers only the tag and length bytes, so the caller steps into the
 * content. The other readers copy the content into value and set headerLength to the whole
 * element, so the caller can skip past it; a tag mismatch raises CryptoException.
 */
package com.dalleria.mvaccine.crypto;

/**
 * Encodes and decodes DER (Distinguished Encoding Rules) structures.
 */
public final class DerCodec {
    /**
     * Tag bytes as they appear in encoded data; SEQUENCE and SET are 0x30 and 0x31, the universal
     * numbers 16 and 17 with the constructed bit 0x20 set.
     */
    public static final byte SEQUENCE = (byte) 48;
    public static final byte SET = (byte) 49;
    public static final byte INTEGER = (byte) 2;
    public static final byte BOOLEAN = (byte) 1;
    public static final byte OCTET_STRING = (byte) 4;
    public static final byte BIT_STRING = (byte) 3;
    public static final byte OBJECT_IDENTIFIER = (byte) 6;
    public static final byte NULL = (byte) 5;
    public static final byte PRINTABLE_STRING = (byte) 19;
    public static final byte UTF8_STRING = (byte) 12;
    public static final byte IA5_STRING = (byte) 22;
    public static final byte UTC_TIME = (byte) 23;
    public static final byte GENERALIZED_TIME = (byte) 24;
    /**
     * -96 is the signed form of 0xA0: context-specific class, constructed, tag number 0.
     */
    public static final byte CONTEXT_TAG_0 = (byte) -96;

    /**
     * Java bytes are signed, so without this mask a length byte such as 0x81 would read as -127.
     */
    public int toUnsigned(byte b) {
        return b & 255;
    }

    /**
     * Returns the length difference when the lengths differ, otherwise the 1-based index of the
     * first differing byte, or 0 when equal; {1,2,3} against {1,9,3} gives 2, so for equal lengths
     * only zero versus nonzero carries meaning.
     */
    public int compareBytes(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return a.length - b.length;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Gives the same 1-based mismatch index as compareBytes over length bytes from each offset;
     * the caller must keep both regions inside their arrays.
     */
    public int compareRegion(byte[] a, int aOff, byte[] b, int bOff, int length) {
        for (int i = 0; i < length; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return i + 1;
            }
        }
        return 0;
    }

    public byte[] wrapTagged(byte tag, byte[] content) {
        return wrapTagged(tag, content, content.length);
    }

    /**
     * Lengths below 128 take the short form, 128 to 255 become 0x81 plus one byte, and larger ones
     * 0x82 plus two bytes; for length 200 the output is tag, 0x81, 0xC8 and then the content, 203
     * bytes. Only the first length bytes of content are copied.
     */
    public byte[] wrapTagged(byte tag, byte[] content, int length) {
        byte[] result;
        int offset;
        if (length >= 128 && length < 256) {
            result = new byte[length + 3];
            result[0] = tag;
            result[1] = (byte) -127;
            result[2] = (byte) (length % 256);
            offset = 3;
        } else if (length >= 256) {
            result = new byte[length + 4];
            result[0] = tag;
            result[1] = (byte) -126;
            result[2] = (byte) (length / 256);
            result[3] = (byte) (length % 256);
            offset = 4;
        } else {
            result = new byte[length + 2];
            result[0] = tag;
            result[1] = (byte) (length % 256);
            offset = 2;
        }
        System.arraycopy(content, 0, result, offset, length);
        return result;
    }

    public byte[] wrapOctetString(byte[] content) {
        return wrapTagged(OCTET_STRING, content);
    }

    /**
     * Adding 128 sets the context-specific class bits, so tag number 1 becomes 0x81, a primitive
     * context tag.
     */
    public byte[] wrapContextTag(byte[] content, byte tagNumber) {
        return wrapTagged((byte) (tagNumber + 128), content);
    }

    /**
     * Subtracting 96 wraps, as a signed byte, to 0xA0 plus the number, so tag number 0 gives 0xA0
     * and 3 gives 0xA3, a constructed context tag.
     */
    public byte[] wrapConstructedContextTag(byte[] content, byte tagNumber) {
        return wrapTagged((byte) (tagNumber - 96), content);
    }

    public byte[] wrapSequence(byte[] content) {
        return wrapTagged(SEQUENCE, content);
    }

    public byte[] wrapSet(byte[] content) {
        return wrapTagged(SET, content);
    }

    /**
     * Offset points at the first length byte, and headerLength counts only length bytes: 1 for the
     * short form, 2 after 0x81, and 3 otherwise, since any other first byte of 128 or more is read
     * as a two-byte big-endian length; 0x82 0x01 0x2C gives 300.
     */
    public DerNode readLength(byte[] data, int offset) {
        DerNode node = new DerNode();
        int start = offset;
        if (toUnsigned(data[offset]) < 128) {
            node.contentLength = toUnsigned(data[offset]);
            offset++;
        } else if (toUnsigned(data[offset]) == 129) {
            offset++;
            node.contentLength = toUnsigned(data[offset]);
            offset++;
        } else {
            offset++;
            node.contentLength = toUnsigned(data[offset]) * 256;
            offset++;
            node.contentLength += toUnsigned(data[offset]);
            offset++;
        }
        node.headerLength = offset - start;
        return node;
    }

    /**
     * The node describes the header only: headerLength gains one for the tag byte, so the content
     * begins at offset plus headerLength and the caller parses the members from there.
     */
    public DerNode readSequence(byte[] data, int offset) throws CryptoException {
        if (data[offset] != SEQUENCE) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        DerNode node = readLength(data, offset);
        node.headerLength++;
        return node;
    }

    /**
     * Gives the same header-only result as readSequence, for a SET tag.
     */
    public DerNode readSet(byte[] data, int offset) throws CryptoException {
        if (data[offset] != SET) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        DerNode node = readLength(data, offset);
        node.headerLength++;
        return node;
    }

    /**
     * Besides copying the content into value, this folds it into tag as a big-endian signed
     * number. The first byte keeps its sign and later bytes are masked, so 0x01 0x00 adds 256 and
     * a single 0xFF adds -1. headerLength ends as the full element length.
     */
    public DerNode readInteger(byte[] data, int offset) throws CryptoException {
        int start = offset;
        if (data[offset] != INTEGER) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        DerNode node = readLength(data, offset);
        offset += node.headerLength;
        node.value = new byte[node.contentLength];
        System.arraycopy(data, offset, node.value, 0, node.contentLength);
        for (int i = 1; i <= node.contentLength; i++) {
            node.tag += ((i == 1 ? data[offset++] : data[offset++] & 0xFF) << ((node.contentLength - i) * 8));
        }
        node.headerLength = offset - start;
        return node;
    }

    /**
     * Expects tag 0x01, length 1 and one value byte; any nonzero value byte counts as true and is
     * stored in constructed, and headerLength is always 3.
     */
    public DerNode readBoolean(byte[] data, int offset) throws CryptoException {
        DerNode node = new DerNode();
        int start = offset;
        if (data[offset] != BOOLEAN) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        if (data[offset] != 1) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        if (data[offset] == 0) {
            node.constructed = false;
        } else {
            node.constructed = true;
        }
        offset++;
        node.headerLength = offset - start;
        return node;
    }

    /**
     * Strips leading zero bytes only while the next byte's top bit is clear, which keeps the value
     * positive in two's complement. 200 (00 00 00 C8) keeps one zero and yields 02 02 00 C8, 5
     * yields 02 01 05, and a negative value keeps all four bytes.
     */
    public byte[] encodeInteger(int value) {
        // emptyBytes returns the four big-endian bytes of its argument.
        byte[] buffer = FileUtil.emptyBytes(value);
        if (value == 0) {
            return new byte[0];
        }
        int offset = 0;
        int i = 0;
        while (i < 3 && buffer[i] == 0 && buffer[i + 1] >= 0) {
            offset++;
            i++;
        }
        byte[] result = new byte[6 - offset];
        result[0] = INTEGER;
        result[1] = (byte) (4 - offset);
        System.arraycopy(buffer, offset, result, 2, 4 - offset);
        return result;
    }

    /**
     * Builds DER length bytes, not an integer element: 100 gives 0x64, 200 gives 0x81 0xC8 and 300
     * gives 0x82 0x01 0x2C, with contentLength the count of bytes in value.
     */
    public DerNode fromInt(int value) {
        DerNode node = new DerNode();
        if (value >= 128 && value < 256) {
            node.value = new byte[2];
            node.contentLength = 2;
            node.value[0] = (byte) -127;
            node.value[1] = (byte) (value % 256);
        } else if (value >= 256) {
            node.value = new byte[3];
            node.contentLength = 3;
            node.value[0] = (byte) -126;
            node.value[1] = (byte) (value / 256);
            node.value[2] = (byte) (value % 256);
        } else {
            node.value = new byte[1];
            node.contentLength = 1;
            node.value[0] = (byte) (value % 256);
        }
        return node;
    }

    /**
     * headerLength covers the tag, length and content together, so offset plus headerLength lands
     * on the next element.
     */
    public DerNode readOctetString(byte[] data, int offset) throws CryptoException {
        int start = offset;
        if (data[offset] != OCTET_STRING) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        DerNode node = readLength(data, offset);
        offset += node.headerLength;
        node.value = new byte[node.contentLength];
        System.arraycopy(data, offset, node.value, 0, node.contentLength);
        node.headerLength = (offset + node.contentLength) - start;
        return node;
    }

    /**
     * The first content byte counts the unused bits in the last byte; it goes to size and is
     * dropped from contentLength and value, so 03 03 00 AB CD yields size 0 and value AB CD.
     */
    public DerNode readBitString(byte[] data, int offset) throws CryptoException {
        int start = offset;
        if (data[offset] != BIT_STRING) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        DerNode node = readLength(data, offset);
        offset += node.headerLength;
        node.size = data[offset];
        offset++;
        node.contentLength--;
        node.value = new byte[node.contentLength];
        System.arraycopy(data, offset, node.value, 0, node.contentLength);
        node.headerLength = (offset + node.contentLength) - start;
        return node;
    }

    /**
     * Returns the raw encoded subidentifier bytes without turning them into dotted form.
     */
    public DerNode readObjectIdentifier(byte[] data, int offset) throws CryptoException {
        int start = offset;
        if (data[offset] != OBJECT_IDENTIFIER) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        DerNode node = readLength(data, offset);
        offset += node.headerLength;
        node.value = new byte[node.contentLength];
        System.arraycopy(data, offset, node.value, 0, node.contentLength);
        node.headerLength = (offset + node.contentLength) - start;
        return node;
    }

    /**
     * The top two bits 10 mark the context-specific class, and bit 0x20 then tells primitive from
     * constructed, so 0x81 and 0xA1 both give contextTag 1. As in readSequence, headerLength
     * covers only the tag and length.
     */
    public DerNode readContextTag(byte[] data, int offset) throws CryptoException {
        int tag = data[offset] & 255;
        offset++;
        if (tag >>> 6 != 2) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        // Primitive context tags (0x80..0x9f) and constructed ones (0xa0..0xbf)
        int contextTag = tag >>> 5 == 4 ? tag - 128 : tag - 160;
        DerNode node = readLength(data, offset);
        node.headerLength++;
        node.contextTag = contextTag;
        return node;
    }

    /**
     * Uses the same layout as readOctetString; value holds the raw IA5 bytes, not decoded text.
     */
    public DerNode readIa5String(byte[] data, int offset) throws CryptoException {
        int start = offset;
        if (data[offset] != IA5_STRING) {
            throw new CryptoException(ModularArithmetic.unmask(""));
        }
        offset++;
        DerNode node = readLength(data, offset);
        offset += node.headerLength;
        node.value = new byte[node.contentLength];
        System.arraycopy(data, offset, node.value, 0, node.contentLength);
        node.headerLength = (offset + node.contentLength) - start;
        return node;
    }

    /**
     * Applying it twice restores the input, since XOR undoes itself. Because the masking starts
     * from the end, the last char always gets 0x2f: for length 3, indices 2, 1 and 0 get 0x2f,
     * 0x05 and 0x2f.
     */
    public static String unmask(String str) {
        int length = str.length();
        char[] chars = new char[length];
        int i = length - 1;
        // Counting from the end, characters are XOR-masked alternately with 0x2f and 0x05.
        while (i >= 0) {
            chars[i] = (char) (str.charAt(i) ^ 0x2f);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (str.charAt(i) ^ 5);
            i--;
        }
        return new String(chars);
    }

    // Hidden-string decoders: each hands back the text it is given.
    public static String decodeString(String s) {
        return s;
    }

    public static String text(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
