/*
 * Parses a DER SEQUENCE of SET-wrapped attributes into fields. Each attribute's type bytes are
 * matched against four known types from Asn1Constants, and its string value is stored as the data,
 * extra, trailer or one of the repeated items. The constructor drives the parse through readItems
 * and parseItem and records the bytes consumed in state. It then builds a comma-separated text
 * form into encoded from the stored fields.
 */
package com.dalleria.mvaccine.crypto;

public final class CmsContent{
    byte[] encoded;
    DerCodec codec;
    byte[] mData;
    byte[] extra;
    int state;
    byte[][] items;
    byte[] trailer;
    int itemCount;

    /**
     * Returns the bytes consumed. For a known type that runs from the SET header through the end
     * of its string, and for an unknown type it is the whole SET length. A repeated known type
     * overwrites the earlier value, except items, which accumulate.
     */
    public int parseItem(byte[] bs, int pos) throws CryptoException {
        int start = pos;
        DerNode elem = codec.readSet(bs, pos);
        pos += elem.headerLength;
        int elementLength = elem.headerLength + elem.contentLength;
        DerNode seq = codec.readSequence(bs, pos);
        pos += seq.headerLength;

        // each known type is followed by a string with a one-byte length
        if (codec.compareRegion(Asn1Constants.TRAILER_TYPE, 0, bs, pos, Asn1Constants.TRAILER_TYPE.length) == 0) {
            pos += Asn1Constants.TRAILER_TYPE.length;
            trailer = readField(bs, pos);
            pos += trailer.length + 2;
        } else if (codec.compareRegion(Asn1Constants.EXTRA_TYPE, 0, bs, pos, Asn1Constants.EXTRA_TYPE.length) == 0) {
            pos += Asn1Constants.EXTRA_TYPE.length;
            extra = readField(bs, pos);
            pos += extra.length + 2;
        } else if (codec.compareRegion(Asn1Constants.ITEM_TYPE, 0, bs, pos, Asn1Constants.ITEM_TYPE.length) == 0) {
            pos += Asn1Constants.ITEM_TYPE.length;
            items[itemCount] = readField(bs, pos);
            pos += items[itemCount].length + 2;
            itemCount++;
            // The check comes after the store, so reading a tenth item throws, and at most nine
            // items survive a successful parse.
            if (itemCount >= MAX_ITEMS) {
                throw new CryptoException(ErrorStrings.text(""));
            }
        } else if (codec.compareRegion(Asn1Constants.DATA_TYPE, 0, bs, pos, Asn1Constants.DATA_TYPE.length) == 0) {
            pos += Asn1Constants.DATA_TYPE.length;
            mData = readField(bs, pos);
            pos += mData.length + 2;
        } else {
            // unknown types are skipped whole
            return elementLength;
        }
        return pos - start;
    }

    public CmsContent(byte[] bs, int offset) throws CryptoException {
        this.codec = new DerCodec();
        this.encoded = null;
        this.mData = null;
        this.items = new byte[MAX_ITEMS][];
        this.extra = null;
        this.trailer = null;
        this.itemCount = 0;
        DerNode seq = codec.readSequence(bs, offset);
        int len = seq.contentLength;
        int start = offset + seq.headerLength;
        int read = readItems(bs, start, len);
        // state counts the outer SEQUENCE header plus every attribute read, measured from offset.
        setState(start + read - offset);
        buildEncoding();
    }

    public byte[][] getItems() {
        return items;
    }

    public void buildEncoding() throws CryptoException {
        StringBuffer sb = new StringBuffer();
        // A null field is appended as the text null, and bytes become text in the platform default
        // charset.
        sb.append(ErrorStrings.text("")).append(mData == null ? null : new String(mData)).append(',');
        for (int i = 0; i < itemCount; ++i) {
            sb.append(SignedPayload.text("")).append(new String(items[i])).append(',');
        }
        sb.append(ErrorStrings.text("")).append(extra == null ? null : new String(extra)).append(',');
        sb.append(SignedPayload.text("")).append(trailer == null ? null : new String(trailer));
        this.encoded = sb.toString().getBytes();
    }

    public static final int MAX_ITEMS = 10;

    public void setState(int state) {
        this.state = state;
    }

    public byte[] readField(byte[] bs, int offset) throws CryptoException {
        if (offset < 0 || offset + 2 > bs.length) {
            throw new CryptoException(SignedPayload.text(""));
        }
        byte tag = bs[offset];
        offset += 1;
        // Only the DER PrintableString (19) and UTF8String (12) tags are accepted.
        if (tag != 19 && tag != 12) {
            throw new CryptoException(SignedPayload.text(""));
        }
        // The length is one signed byte, so values of 0x80 and above read as negative and are
        // rejected; long-form lengths are not accepted.
        int len = bs[offset];
        offset += 1;
        if (len < 0 || len > bs.length - offset) {
            throw new CryptoException(SignedPayload.text(""));
        }
        byte[] field = new byte[len];
        System.arraycopy(bs, offset, field, 0, len);
        return field;
    }

    public int readItems(byte[] bs, int pos, int len) throws CryptoException {
        int processed = 0;
        // The do-while parses at least one attribute even when len is 0, and it stops once the
        // running total reaches or passes len.
        do {
            processed += parseItem(bs, pos + processed);
        } while (processed < len && processed >= 0);
        return processed;
    }

    public int getState() {
        return this.state;
    }

    public byte[] getEncoded() {
        return encoded;
    }

    public byte[] getTrailer() {
        return trailer;
    }

    public byte[] getExtra() {
        return extra;
    }

    public byte[] getData() {
        return mData;
    }
}
