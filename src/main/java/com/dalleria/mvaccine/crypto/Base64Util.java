/*
 * Converts bytes to and from Base64 text, using a 64-entry table for encoding and a 128-entry
 * reverse table, filled by the static block, for decoding. encode packs each 3 input bytes into
 * four 6-bit indices and pads a short final group with the byte 61. Both decode overloads size
 * their output from the padding at the end. They then convert every full group except the last in
 * a loop and handle the last group separately, according to its padding.
 */
package com.dalleria.mvaccine.crypto;

public final class Base64Util {
   /**
    * Indexed by a 6-bit value from 0 to 63; each output byte of encode is one entry of this table.
    */
   private static final byte[] encodeTable = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
   /**
    * Reverse of encodeTable, filled in the static block. Entries not set there stay 0, so an
    * unknown character decodes as value 0 instead of failing. Input bytes of 128 or more are
    * negative in Java and index out of range.
    */
   private static final byte[] decodeTable = new byte[128];

   public static byte[] encode(byte[] byData) {
      byte[] byRes;
      // Output is 4 bytes per started 3-byte group: 6 bytes give 8, 5 bytes give (1+1)*4 = 8, and
      // an empty array gives an empty result.
      if (byData.length % 3 == 0) {
         byRes = new byte[byData.length * 4 / 3];
      } else {
         byRes = new byte[(byData.length / 3 + 1) * 4];
      }

      int i;
      int j = 0;
      // Only whole 3-byte groups go through this loop; the 1 or 2 leftover bytes are written into
      // the last four output slots below.
      for(i = 0; i < byData.length - byData.length % 3; i += 3) {
         int i1 = byData[i] & 255;
         int i2 = byData[i + 1] & 255;
         int i3 = byData[i + 2] & 255;
         // The & 255 above turns signed bytes into 0–255 so the unsigned shifts bring in no sign
         // bits, and & 63 here keeps each index within the table.
         byRes[j] = encodeTable[i1 >>> 2 & 63];
         byRes[j + 1] = encodeTable[(i1 << 4 | i2 >>> 4) & 63];
         byRes[j + 2] = encodeTable[(i2 << 2 | i3 >>> 6) & 63];
         byRes[j + 3] = encodeTable[i3 & 63];
         j += 4;
      }

      // One leftover byte yields two characters plus two padding bytes; two leftover bytes yield
      // three characters plus one.
      if (byData.length % 3 == 1) {
         i = byData[byData.length - 1] & 255;
         byRes[byRes.length - 4] = encodeTable[i >>> 2 & 63];
         byRes[byRes.length - 3] = encodeTable[i << 4 & 63];
         byRes[byRes.length - 2] = 61;
         byRes[byRes.length - 1] = 61;
      } else if (byData.length % 3 == 2) {
         i = byData[byData.length - 2] & 255;
         int j2 = byData[byData.length - 1] & 255;
         byRes[byRes.length - 4] = encodeTable[i >>> 2 & 63];
         byRes[byRes.length - 3] = encodeTable[(i << 4 | j2 >>> 4) & 63];
         byRes[byRes.length - 2] = encodeTable[j2 << 2 & 63];
         byRes[byRes.length - 1] = 61;
      }

      return byRes;
   }

   public static byte[] decode(byte[] byData) {
      byte[] byRes;
      // Input must be a whole number of 4-byte groups and at least 2 long. The padding count fixes
      // the size: 8 bytes ending in two pads decode to (8/4-1)*3+1 = 4 bytes, with one pad to 5,
      // and with none to 6.
      if (byData[byData.length - 2] == 61) {
         byRes = new byte[(byData.length / 4 - 1) * 3 + 1];
      } else if (byData[byData.length - 1] == 61) {
         byRes = new byte[(byData.length / 4 - 1) * 3 + 2];
      } else {
         byRes = new byte[byData.length / 4 * 3];
      }

      int i;
      int j = 0;
      // Stops before the final group, which may hold padding and is decoded by the branches below;
      // input of exactly 4 bytes skips the loop entirely.
      for(i = 0; i < byData.length - 4;) {
         byte tmp1 = decodeTable[byData[i]];
         byte tmp2 = decodeTable[byData[i + 1]];
         byte tmp3 = decodeTable[byData[i + 2]];
         byte tmp4 = decodeTable[byData[i + 3]];
         // Table values are 0–63, so shifting these signed bytes brings in no sign bits, and the
         // cast keeps the low 8 bits of each recombined byte.
         byRes[j] = (byte)(tmp1 << 2 | tmp2 >> 4);
         byRes[j + 1] = (byte)(tmp2 << 4 | tmp3 >> 2);
         byRes[j + 2] = (byte)(tmp3 << 6 | tmp4);
         i += 4;
         j += 3;
      }

      if (byData[byData.length - 2] == 61) {
         int tmp1 = decodeTable[byData[byData.length - 4]];
         j = decodeTable[byData[byData.length - 3]];
         byRes[byRes.length - 1] = (byte)(j >> 4 | tmp1 << 2);
      } else if (byData[byData.length - 1] == 61) {
         i = decodeTable[byData[byData.length - 4]];
         j = decodeTable[byData[byData.length - 3]];
         int tmp = decodeTable[byData[byData.length - 2]];
         byRes[byRes.length - 2] = (byte)(i << 2 | j >> 4);
         byRes[byRes.length - 1] = (byte)(tmp >> 2 | j << 4);
      } else {
         i = decodeTable[byData[byData.length - 4]];
         j = decodeTable[byData[byData.length - 3]];
         int k = decodeTable[byData[byData.length - 2]];
         int l = decodeTable[byData[byData.length - 1]];
         byRes[byRes.length - 3] = (byte)(i << 2 | j >> 4);
         byRes[byRes.length - 2] = (byte)(j << 4 | k >> 2);
         byRes[byRes.length - 1] = (byte)(l | k << 6);
      }

      return byRes;
   }

   /**
    * Same algorithm as the byte-array overload but reading chars; any char above 127 indexes past
    * decodeTable and throws.
    */
   public static byte[] decode(String strData) {
      byte[] byRes;
      if (strData.charAt(strData.length() - 2) == '=') {
         byRes = new byte[(strData.length() / 4 - 1) * 3 + 1];
      } else if (strData.charAt(strData.length() - 1) == '=') {
         byRes = new byte[(strData.length() / 4 - 1) * 3 + 2];
      } else {
         byRes = new byte[strData.length() / 4 * 3];
      }

      int i;
      int j = 0;
      for(i = 0; i < strData.length() - 4;) {
         byte tmp1 = decodeTable[strData.charAt(i)];
         byte tmp2 = decodeTable[strData.charAt(i + 1)];
         byte tmp3 = decodeTable[strData.charAt(i + 2)];
         byte tmp4 = decodeTable[strData.charAt(i + 3)];
         byRes[j] = (byte)(tmp1 << 2 | tmp2 >> 4);
         byRes[j + 1] = (byte)(tmp2 << 4 | tmp3 >> 2);
         byRes[j + 2] = (byte)(tmp3 << 6 | tmp4);
         i += 4;
         j += 3;
      }

      if (strData.charAt(strData.length() - 2) == '=') {
         int tmp1 = decodeTable[strData.charAt(strData.length() - 4)];
         j = decodeTable[strData.charAt(strData.length() - 3)];
         byRes[byRes.length - 1] = (byte)(j >> 4 | tmp1 << 2);
      } else if (strData.charAt(strData.length() - 1) == '=') {
         i = decodeTable[strData.charAt(strData.length() - 4)];
         j = decodeTable[strData.charAt(strData.length() - 3)];
         int tmp = decodeTable[strData.charAt(strData.length() - 2)];
         byRes[byRes.length - 2] = (byte)(i << 2 | j >> 4);
         byRes[byRes.length- 1] = (byte)(tmp >> 2 | j << 4);
      } else {
         i = decodeTable[strData.charAt(strData.length() - 4)];
         j = decodeTable[strData.charAt(strData.length() - 3)];
         int k = decodeTable[strData.charAt(strData.length() - 2)];
         int l = decodeTable[strData.charAt(strData.length() - 1)];
         byRes[byRes.length - 3] = (byte)(i << 2 | j >> 4);
         byRes[byRes.length - 2] = (byte)(j << 4 | k >> 2);
         byRes[byRes.length - 1] = (byte)(l | k << 6);
      }

      return byRes;
   }

   static {
      int i;
      // Codes 65–90 take values 0–25, 97–122 take 26–51, 48–57 take 52–61, and 43 and 47 take 62
      // and 63. This is the same order in which those codes appear in encodeTable.
      for(i = 65; i <= 90; ++i) {
         decodeTable[i] = (byte)(i - 65);
      }

      for(i = 97; i <= 122; ++i) {
         decodeTable[i] = (byte)(i - 97 + 26);
      }

      for(i = 48; i <= 57; ++i) {
         decodeTable[i] = (byte)(i - 48 + 26 + 26);
      }

      decodeTable[43] = 62;
      decodeTable[47] = 63;
   }
}
