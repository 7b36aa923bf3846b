/*
 * Parses a DER-encoded certificate into public fields and checks whether today lies within its
 * validity dates. parse reads the outer SEQUENCE, hands the inner record to parseRecord, skips the
 * following algorithm element with skipTagA and keeps the final BIT STRING as bodyBlock.
 * parseRecord walks the record fields in the order of an X.509 TBSCertificate. Each reader takes
 * the current offset and returns how many bytes it consumed, so offsets are right only when the
 * readers run in exactly this sequence. All readers share one DerCodec, and checkValidity needs
 * dateFrom and dateTo, which only a successful parse sets.
 */
package com.dalleria.mvaccine.crypto;

import java.util.Calendar;

public class CertificateRecord
{

    /**
     * Leaves every field unset, so parse must run before fields are read; calling checkValidity
     * first would throw NullPointerException on the null dates.
     */
    public CertificateRecord()
    {
        keyBytes = null;
        rawBody = null;
        dateString = "";
        objectA = null;
        objectB = null;
        dataBlock = null;
        certBlock = null;
        dateFrom = null;
        dateTo = null;
        serialBytes = null;
        issuerBytes = null;
        subjectBytes = null;
        extension = null;
        bodyBlock = null;
        codec = new DerCodec();
    }

    /**
     * Starts from the same state as the empty constructor and then parses data; any
     * CryptoException from parse propagates out of construction.
     */
    public CertificateRecord(byte data[])
        throws CryptoException
    {
        keyBytes = null;
        rawBody = null;
        dateString = "";
        objectA = null;
        objectB = null;
        dataBlock = null;
        certBlock = null;
        dateFrom = null;
        dateTo = null;
        serialBytes = null;
        issuerBytes = null;
        subjectBytes = null;
        extension = null;
        bodyBlock = null;
        codec = new DerCodec();
        parse(data);
    }

    /**
     * Expects a context tag [0] wrapping an INTEGER, and entryCount becomes that integer's tag
     * value plus one. Returns the context header length plus the integer's headerLength, measured
     * from offset.
     */
    public int readVersion(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readContextTag(data, offset);
        if(dernode.contextTag != 0)
            throw new CryptoException(SocketConnection.decodeString(""));
        int pos = offset + dernode.headerLength;
        DerNode version = codec.readInteger(data, pos);
        entryCount = version.tag + 1;
        return pos + version.headerLength - offset;
    }

    /**
     * keyBytes and keyIndex come from the INTEGER at offset, and rawBody keeps a copy of
     * headerLength bytes starting at offset, so the returned count equals what was copied.
     */
    public int readKeyId(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readInteger(data, offset);
        keyBytes = dernode.value;
        keyIndex = dernode.tag;
        int length = dernode.headerLength;
        rawBody = new byte[length];
        System.arraycopy(data, offset, rawBody, 0, length);
        return length;
    }

    /**
     * Three fixed byte patterns are tried first and are skipped by their own length; anything else
     * must be a SEQUENCE and is skipped whole, header plus content. dateString is reset to the
     * same value on every path.
     */
    public int skipOptional(byte data[], int offset)
        throws CryptoException
    {
        int length;
        if(codec.compareRegion(EmptyArrays.TAG_A, 0, data, offset, EmptyArrays.TAG_A.length) == 0)
        {
            dateString = "";
            length = EmptyArrays.TAG_A.length;
        } else
        if(codec.compareRegion(EmptyArrays.TAG_B, 0, data, offset, EmptyArrays.TAG_B.length) == 0)
        {
            dateString = "";
            length = EmptyArrays.TAG_B.length;
        } else
        if(codec.compareRegion(EmptyArrays.TAG_C, 0, data, offset, EmptyArrays.TAG_C.length) == 0)
        {
            dateString = "";
            length = EmptyArrays.TAG_C.length;
        } else
        {
            dateString = "";
            DerNode dernode = codec.readSequence(data, offset);
            length = dernode.headerLength + dernode.contentLength;
        }
        return length;
    }

    /**
     * CmsContent parses the element at offset, and its getState value serves both as the number of
     * bytes copied into dataBlock and as the consumed length.
     */
    public int readDataBlock(byte data[], int offset)
        throws CryptoException
    {
        objectA = new CmsContent(data, offset);
        dataBlock = new byte[objectA.getState()];
        System.arraycopy(data, offset, dataBlock, 0, objectA.getState());
        return objectA.getState();
    }

    public int readCertBlock(byte data[], int offset)
        throws CryptoException
    {
        objectB = new CmsContent(data, offset);
        certBlock = new byte[objectB.getState()];
        System.arraycopy(data, offset, certBlock, 0, objectB.getState());
        return objectB.getState();
    }

    /**
     * Copies the BIT STRING contents into issuerBytes; the return value reduces to
     * dernode.headerLength, which callers add to their position.
     */
    public int readIssuer(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readBitString(data, offset);
        issuerBytes = new byte[dernode.contentLength];
        System.arraycopy(dernode.value, 0, issuerBytes, 0, dernode.contentLength);
        return dernode.headerLength + offset - offset;
    }

    public int readSubject(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readBitString(data, offset);
        subjectBytes = new byte[dernode.contentLength];
        System.arraycopy(dernode.value, 0, subjectBytes, 0, dernode.contentLength);
        return dernode.headerLength + offset - offset;
    }

    /**
     * Enters a SEQUENCE, requires TAG_SERIAL right after its header or throws, then copies the
     * following BIT STRING into serialBytes. Returns the bytes consumed from offset through that
     * BIT STRING's headerLength.
     */
    public int readSerial(byte data[], int offset)
        throws CryptoException
    {
        int pos = codec.readSequence(data, offset).headerLength + offset;
        if(codec.compareRegion(EmptyArrays.TAG_SERIAL, 0, data, pos, EmptyArrays.TAG_SERIAL.length) != 0)
        {
            throw new CryptoException(ModularArithmetic.decodeString(""));
        } else
        {
            pos += EmptyArrays.TAG_SERIAL.length;
            DerNode dernode = codec.readBitString(data, pos);
            serialBytes = new byte[dernode.contentLength];
            System.arraycopy(dernode.value, 0, serialBytes, 0, dernode.contentLength);
            return pos + dernode.headerLength - offset;
        }
    }

    /**
     * Reads two UTCTime values one after the other inside a SEQUENCE. Each step advances by the
     * normalized date's length plus 2, for the one-byte tag and one-byte length that
     * readTaggedBytes accepts.
     */
    public int readValidity(byte data[], int offset)
        throws CryptoException
    {
        int pos = codec.readSequence(data, offset).headerLength + offset;
        dateFrom = normalizeDate(readTaggedBytes(data, pos));
        pos += dateFrom.length + 2;
        dateTo = normalizeDate(readTaggedBytes(data, pos));
        pos += dateTo.length + 2;
        return pos - offset;
    }

    /**
     * Uses the same pattern-or-sequence skip as skipOptional, but with TAG_A as the only fixed
     * alternative; nothing is stored.
     */
    public int skipTagA(byte data[], int offset)
        throws CryptoException
    {
        if(codec.compareRegion(EmptyArrays.TAG_A, 0, data, offset, EmptyArrays.TAG_A.length) == 0)
            return EmptyArrays.TAG_A.length;
        DerNode dernode = codec.readSequence(data, offset);
        return dernode.headerLength + dernode.contentLength;
    }

    public int readBody(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readBitString(data, offset);
        bodyBlock = new byte[dernode.contentLength];
        System.arraycopy(dernode.value, 0, bodyBlock, 0, dernode.contentLength);
        return dernode.headerLength + offset - offset;
    }

    /**
     * The context tag number picks the reader: 1 fills issuerBytes, 2 fills subjectBytes, and 3
     * builds a TlvParser and advances by its length. Any other number throws. The returned count
     * includes the context tag header.
     */
    public int readExtension(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readContextTag(data, offset);
        int pos = offset + dernode.headerLength;
        if(dernode.contextTag == 1)
            pos += readIssuer(data, pos);
        else
        if(dernode.contextTag == 2)
            pos += readSubject(data, pos);
        else
        if(dernode.contextTag == 3)
        {
            extension = new TlvParser(data, pos);
            pos += extension.length;
        } else
        {
            throw new CryptoException(SocketConnection.decodeString(""));
        }
        return pos - offset;
    }

    /**
     * The steps must run in this order because each reader's return value locates the next
     * element; readBody's result goes unused because nothing follows it.
     */
    public void parse(byte data[])
        throws CryptoException
    {
        int j = codec.readSequence(data, 0).headerLength + 0;
        int i = parseRecord(data, j);
        j += i;
        int k = skipTagA(data, j);
        j += k;
        readBody(data, j);
    }

    /**
     * The reader calls follow the field order of the encoded record, and reordering them would
     * start each reader at the wrong byte. contentLength only bounds the optional extensions.
     */
    public int parseRecord(byte data[], int offset)
        throws CryptoException
    {
        DerNode dernode = codec.readSequence(data, offset);
        int pos = offset + dernode.headerLength;
        int contentLength = dernode.contentLength;
        pos += readVersion(data, pos);
        pos += readKeyId(data, pos);
        pos += skipOptional(data, pos);
        pos += readDataBlock(data, pos);
        pos += readValidity(data, pos);
        pos += readCertBlock(data, pos);
        pos += readSerial(data, pos);
        // Up to three optional tagged extensions follow
        if(pos - offset < contentLength)
            pos += readExtension(data, pos);
        if(pos - offset < contentLength)
            pos += readExtension(data, pos);
        if(pos - offset < contentLength)
            pos += readExtension(data, pos);
        return pos - offset;
    }

    /**
     * Turns the first six ASCII digit bytes of each date (digit minus 48) into year, month and
     * day, adding 2000 to the two-digit year; for example, bytes "240315" give 2024, 3, 15.
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, and MONTH is zero-based, hence
     * the +1. Returns 1 when today falls between the two dates inclusive, else 0, and never
     * compares hours or minutes.
     */
    public int checkValidity()
    {
        int fromYear = (dateFrom[0] - 48) * 10 + (dateFrom[1] - 48) + 2000;
        int fromMonth = (dateFrom[2] - 48) * 10 + (dateFrom[3] - 48);
        int fromDay = (dateFrom[4] - 48) * 10 + (dateFrom[5] - 48);
        int toYear = (dateTo[0] - 48) * 10 + (dateTo[1] - 48) + 2000;
        int toMonth = (dateTo[2] - 48) * 10 + (dateTo[3] - 48);
        int toDay = (dateTo[4] - 48) * 10 + (dateTo[5] - 48);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(1);
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        if(year > fromYear || year == fromYear && month > fromMonth || year == fromYear && month == fromMonth && day >= fromDay)
        {
            if(year < toYear || year == toYear && month < toMonth || year == toYear && month == toMonth && day <= toDay)
                return 1;
            else
                return 0;
        } else
        {
            return 0;
        }
    }

    /**
     * Accepts only tag 23 (UTCTime) and needs room for a tag and a length byte. A length byte with
     * its high bit set reads as negative and is rejected, as is a length that runs past the array
     * end. Returns a copy of the value bytes.
     */
    public byte[] readTaggedBytes(byte data[], int offset)
        throws CryptoException
    {
        if(offset < 0 || offset >= data.length - 1 || data[offset++] != 23)
            throw new CryptoException(ModularArithmetic.decodeString(""));
        int j = data[offset++];
        if(j < 0 || j > data.length - offset)
            throw new CryptoException(ModularArithmetic.decodeString(""));
        byte result[] = new byte[j];
        System.arraycopy(data, offset, result, 0, j);
        return result;
    }

    /**
     * Expects at least 12 ASCII digits laid out as YYMMDDhhmmss; substring throws on shorter input
     * and Integer.parseInt throws NumberFormatException on non-digits. The year is built from a
     * decoded prefix followed by the two digits, and only (year + carry) % 100 is written back,
     * with 'Z' appended.
     */
    private byte[] normalizeDate(byte utcTime[])
    {
        String s = new String(utcTime);
        int year = Integer.parseInt(new StringBuilder().insert(0, ModularArithmetic.decodeString("")).append(s.substring(0, 2)).toString());
        int month = Integer.parseInt(s.substring(2, 4));
        int day = Integer.parseInt(s.substring(4, 6));
        int hour = Integer.parseInt(s.substring(6, 8));
        int minute = Integer.parseInt(s.substring(8, 10));
        int second = Integer.parseInt(s.substring(10, 12));
        // Shifts the time by nine hours, carrying over into day, month and year
        int dayCarry = 0;
        hour += 9;
        if(hour >= 24)
        {
            hour -= 24;
            dayCarry = 1;
        }
        int daysInMonth;
        // daysInMonth gives the length of the parsed month so that a day pushed past it by the
        // hour shift can roll into the next month.
        if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
            daysInMonth = 31;
        else
        if(month == 2)
        {
            int l1 = year % 4;
            // Follows the Gregorian leap rule: 2024 gives 29, 2023 gives 28, 2000 gives 29 and
            // 1900 gives 28.
            if((l1 != 0 || year % 100 != 0 || year % 400 != 0) && (l1 == 0 && year % 100 == 0 || l1 != 0))
                daysInMonth = 28;
            else
                daysInMonth = 29;
        } else
        {
            daysInMonth = 30;
        }
        day += dayCarry;
        int monthCarry = 0;
        // Example: 31 December 20:00:00 becomes hour 5 with a day carry. Day 32 exceeds 31, so day
        // becomes 1 with a month carry, and month 13 exceeds 12, so month resets to 1 and the year
        // advances by one.
        if(day - daysInMonth > 0)
        {
            day -= daysInMonth;
            monthCarry = 1;
        }
        month += monthCarry;
        int yearCarry = 0;
        if(month - 12 > 0)
        {
            yearCarry = 1;
            month = 1;
        }
        String yearText = Integer.toString((year + yearCarry) % 100);
        if(yearText.length() == 1)
            yearText = "" + yearText;
        String monthText = Integer.toString(month);
        if(monthText.length() == 1)
            monthText = "" + monthText;
        String dayText = Integer.toString(day);
        if(dayText.length() == 1)
            dayText = "" + dayText;
        String hourText = Integer.toString(hour);
        if(hourText.length() == 1)
            hourText = "" + hourText;
        String minuteText = Integer.toString(minute);
        if(minuteText.length() == 1)
            minuteText = "" + minuteText;
        String secondText = Integer.toString(second);
        if(secondText.length() == 1)
            secondText = "" + secondText;
        return (new StringBuilder()).insert(0, yearText).append(monthText).append(dayText).append(hourText).append(minuteText).append(secondText).append('Z').toString().getBytes();
    }

    /**
     * Value bytes of the INTEGER read by readKeyId.
     */
    public byte[] keyBytes;
    /**
     * Full encoded bytes of that same INTEGER, as copied by readKeyId.
     */
    public byte rawBody[];
    public int keyIndex;
    public String dateString;
    CmsContent objectA;
    CmsContent objectB;
    byte dataBlock[];
    byte certBlock[];
    /**
     * Normalized UTCTime bytes; checkValidity reads their first six digits.
     */
    public byte dateFrom[];
    public byte dateTo[];
    public byte serialBytes[];
    public byte issuerBytes[];
    public byte subjectBytes[];
    TlvParser extension;
    byte bodyBlock[];
    /**
     * Version integer plus one, set by readVersion.
     */
    public int entryCount;
    public DerCodec codec;
    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";
    public static final String EMPTY_MARK = "";
}
