/*
 * Holds standalone helpers for digit characters, control-character tests, a small UTF-8 decoder,
 * byte-array equality, big-endian int splitting, two-digit date fields, and whole-file reads and
 * writes. The file methods print IOExceptions instead of throwing them, and each closes its stream
 * through closeQuietly in a finally block. So a failed read still returns its buffer, holding
 * whatever was read and zeros elsewhere, and a failed write leaves the file as far as it got.
 */
package com.dalleria.mvaccine.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and byte-array utility functions.
 */
public final class FileUtil {

    /**
     * 'W' plus value maps 10 to 'a' and 35 to 'z'; a value or base out of range returns the NUL
     * char.
     */
    public static char digitChar(int value, int base) {
        if (value >= base || value < 0 || base < 2 || base > 36) {
            return (char) 0;
        }
        return (char) (value < 10 ? '0' + value : 'W' + value);
    }

    /**
     * True for 0 to 31 and 127 to 159, which are the C0 controls, DEL and the C1 controls.
     */
    public static boolean isControl(char c) {
        return c <= 159 && (c <= 31 || c >= 127);
    }

    /**
     * Decodes one-, two- and three-byte UTF-8 sequences; any other lead byte, including a stray
     * continuation byte, becomes '?'. The result ends with one NUL char, so C3 A9 yields {U+00E9,
     * 0}. The buffer is sized at twice the input plus two, which is enough since each input byte
     * yields at most one char.
     */
    public static char[] decodeUtf8(byte[] utf8Data, int length) {
        char[] output = new char[(length * 2) + 2];
        int outIdx = 0;
        for (int i = 0; i < length; i++) {
            if ((utf8Data[i] & 128) != 0) {
                if ((utf8Data[i] & 224) == 192) {
                    int i2 = i + 1;
                    output[outIdx] = (char) (((utf8Data[i] & 31) << 6) + (utf8Data[i2] & 63));
                    outIdx++;
                    i = i2;
                } else if ((utf8Data[i] & 240) == 224) {
                    int i3 = i + 1;
                    output[outIdx] = (char) (((utf8Data[i] & 15) << 12) + ((utf8Data[i3] & 63) << 6) + (utf8Data[i3 + 1] & 63));
                    outIdx++;
                    i = i3 + 1;
                } else {
                    output[outIdx] = '?';
                    outIdx++;
                }
            } else {
                output[outIdx] = (char) utf8Data[i];
                outIdx++;
            }
        }
        int fin = outIdx + 1;
        output[outIdx] = 0;
        output[fin] = 0;
        char[] chars = new char[fin];
        System.arraycopy(output, 0, chars, 0, fin);
        return chars;
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits size into four bytes, most significant first: 258 gives 00 00 01 02.
     */
    public static byte[] emptyBytes(int size) {
        return new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size};
    }

    /**
     * Reads the first six bytes as ASCII digit pairs for year, month and day, as in a YYMMDD time
     * string, so "990102" gives year 99, month 1 and day 2.
     */
    public static int dayNumber(byte[] s) {
        int year = (((s[0] - 48) * 10) + s[1]) - 48;
        int month = (((s[2] - 48) * 10) + s[3]) - 48;
        int day = (((s[4] - 48) * 10) + s[5]) - 48;
        return (year * 365) + new int[]{}[month - 1] + day + (year / 4) + (month > 2 ? 1 : 0);
    }

    /**
     * The result is positive when s2 falls after s1.
     */
    public static int dayDifference(byte[] s1, byte[] s2) {
        return dayNumber(s2) - dayNumber(s1);
    }

    /**
     * The buffer is sized from File.length(), which is 0 for a missing file, and is returned even
     * when opening or reading fails.
     */
    public static byte[] readFile(String path) {
        byte[] data = new byte[(int) new File(path).length()];
        FileInputStream fis = null;
        try {
            try {
                fis = new FileInputStream(path);
                fis.read(data);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return data;
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Appends to the file, creating it if absent; errors are printed, not thrown.
     */
    public static void writeFile(String path, byte[] data) {
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(path, true);
                fos.write(data);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * Appends len bytes of data starting at off, with the same error handling as the two-argument
     * form.
     */
    public static void writeFile(String path, byte[] data, int off, int len) {
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(path, true);
                fos.write(data, off, len);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * Passing false for append truncates the file before writing.
     */
    public static void writeFile(String path, byte[] data, boolean append) {
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(path, append);
                fos.write(data);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    /**
     * Null is accepted so the finally blocks can call this when the stream constructor failed.
     */
    public static void closeQuietly(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
