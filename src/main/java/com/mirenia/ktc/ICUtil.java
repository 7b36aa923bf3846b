package com.mirenia.ktc;

import java.io.UnsupportedEncodingException;

public class ICUtil {
    /**
     * Last serial handed out. It starts at 0 and is shared by every caller of getSerial.
     */
    private static long last;

    // Numeric field: EUC-KR bytes right-aligned in a fixed width, padded on the left with '0'.
    public static byte[] N(String value, int size) throws UnsupportedEncodingException {
        byte[] result = new byte[size];
        byte[] bytes = value.getBytes("euc-kr");
        // Width counts bytes, not characters, so a two-byte EUC-KR character can be cut at the
        // edge. Longer input keeps its first size bytes.
        int length = bytes.length >= size ? size : bytes.length;
        System.arraycopy(bytes, 0, result, 0, length);
        // Example: N("42", 5) gives the bytes "00042". The padding and second copy replace
        // everything the first copy wrote.
        if (length < size) {
            for(int i = 0; i < size - length; ++i) {
                result[i] = 48;
            }

            System.arraycopy(bytes, 0, result, size - length, length);
        }

        return result;
    }

    // Alphanumeric field: EUC-KR bytes left-aligned in a fixed width, padded on the right with spaces.
    public static byte[] AN(String value, int size) throws UnsupportedEncodingException {
        byte[] result = new byte[size];
        byte[] bytes = value.getBytes("euc-kr");
        int length = bytes.length >= size ? size : bytes.length;
        System.arraycopy(bytes, 0, result, 0, length);
        // Example: AN("AB", 4) gives "AB  ".
        if (length < size) {
            for(int i = 0; i < size - length; ++i) {
                result[length + i] = 32;
            }
        }

        return result;
    }

    // Pads on the left with spaces, or truncates to the given length.
    public static String PAN(String value, int size) throws UnsupportedEncodingException {
        // Unlike N and AN, these string versions count chars, not encoded bytes. A negative size
        // makes setLength throw.
        int padding = size - value.length();
        if (padding > 0) {
            String prefix = "";

            for(int i = 0; i < padding; ++i) {
                prefix = prefix + " ";
            }

            return prefix + value;
        } else {
            StringBuffer buffer = new StringBuffer(value);
            buffer.setLength(size);
            return buffer.toString();
        }
    }

    // Pads on the right with spaces, or truncates to the given length.
    public static String PEN(String value, int size) throws UnsupportedEncodingException {
        int padding = size - value.length();
        if (padding > 0) {
            String result = "" + value;

            for(int i = 0; i < padding; ++i) {
                result = result + " ";
            }

            return result;
        } else {
            StringBuffer buffer = new StringBuffer(value);
            buffer.setLength(size);
            return buffer.toString();
        }
    }

    // Pads on the left with zeros, or truncates to the given length.
    public static String PN(String value, int size) throws UnsupportedEncodingException {
        // Example: PN("7", 3) gives "007", and PN("12345", 3) gives "123".
        int padding = size - value.length();
        if (padding > 0) {
            String prefix = "";

            for(int i = 0; i < padding; ++i) {
                prefix = prefix + "0";
            }

            return prefix + value;
        } else {
            StringBuffer buffer = new StringBuffer(value);
            buffer.setLength(size);
            return buffer.toString();
        }
    }

    // Ten-digit serial from the clock, always greater than the previous one (modulo wrap-around).
    public static synchronized long getSerial() {
        // Keeps at most ten decimal digits of the millisecond clock.
        long serial = System.currentTimeMillis() % 10000000000L;
        // Two calls in the same millisecond, or a clock step backwards, still give rising values,
        // such as 1234567890 then 1234567891. Past 9999999999 the value wraps to 0.
        if (serial <= last) {
            serial = (last + 1L) % 10000000000L;
        }

        last = serial;
        return serial;
    }
}
