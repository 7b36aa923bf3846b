package com.mirenia.ktc;

import com.mirenia.util.CustomLog;

/**
 * Byte helpers shared by the reader and the mutual-auth code. Hex text is upper case, as the other
 * hex helpers of the reader code write it.
 */
public class Common {

    // Copies len bytes of src to the start of dst.
    public static void arraycopy(byte[] dst, byte[] src, int len) {
        System.arraycopy(src, 0, dst, 0, len);
    }

    // Copies len bytes of src from srcOff into dst at dstOff.
    public static void arraycopy_offset(byte[] dst, int dstOff, byte[] src, int srcOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    // Two hex digits a byte, either case. An odd trailing digit is ignored.
    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static void log(byte[] data) {
        CustomLog.d("KTC", bytesToHex(data));
    }
}
