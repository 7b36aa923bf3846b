/*
 * Converts between hexadecimal text and bytes. fromHex reads the text two characters at a time.
 * toHex writes two digits per byte in rows of 16 bytes, in lower or upper case, with an optional
 * separator, and the four wrapper methods fix those two choices.
 */
package com.dalleria.mvaccine.crypto;

public final class HexCodec
   {

public static byte[] fromHex(byte[] hexBytes)
   {
    // Odd-length input returns null, because every byte needs two digits.
    if (hexBytes.length %2 == 1)
       return null;
    
    byte[] result = new byte[hexBytes.length / 2];
    int  loopIndex = 0, 
         msb,
         lsb; 
    
    while (loopIndex < hexBytes.length)
          {
           // Characters at or above 'a' are treated as lowercase letters, those below 'A' as
           // digits and the rest as uppercase letters. For "4F", '4' gives 4 and 'F' gives 15, so
           // the byte is 0x4F. Other characters are not rejected.
           if (hexBytes[loopIndex] >= 'a') 
               msb = hexBytes[loopIndex] - 'a' + 10; 
           else if (hexBytes[loopIndex] < 'A')
                    msb = hexBytes[loopIndex] - '0'; 
           else
               msb = hexBytes[loopIndex] - 'A' + 10; 
           
           if (hexBytes[loopIndex + 1] >= 'a') 
               lsb = hexBytes[loopIndex + 1] - 'a' + 10; 
           else if (hexBytes[loopIndex + 1] >= 'A') 
                    lsb = hexBytes[loopIndex + 1] - 'A' + 10; 
                else 
                    lsb = hexBytes[loopIndex + 1] - '0'; 
           
           result[loopIndex/2] = (byte)((msb << 4) + lsb); 
           
           loopIndex+= 2;
          }
    
    return result;
   } 
   
public static byte[] fromHex(String hexString)
   {
    return fromHex(hexString.getBytes());
   }

public static String toLowerHex(byte[] data)
   {
    return toHex(data, 0, 0);
   }

   public static String toLowerHexSeparated(byte[] data) {
      return toHex(data, 0, 1);
   }

   public static String toUpperHex(byte[] data) {
      return toHex(data, 1, 0);
   }

   public static String toUpperHexSeparated(byte[] data) {
      return toHex(data, 1, 1);
   }

   public static String toHex(byte[] data, int uppercase, int separated) {
      int max = data.length;
      int div = max / 16;
      StringBuffer stringBuf = new StringBuffer(256);

      // The loop runs div+1 times to pick up a partial final row. For 16 bytes div is 1, so row 1
      // is empty and the last byte of row 0 still gets a separator.
      for(int idx = 0; idx <= div; ++idx) {
         StringBuffer StringBuf = new StringBuffer(83);
         int offset = idx * 16;
         int subMax = Math.min(16, max - offset);

         for(int subIdx = 0; subIdx < subMax; ++subIdx) {
            int index = subIdx + offset;
            if (uppercase == 0) {
               StringBuf.append(Character.toLowerCase(FileUtil.digitChar(data[index] >> 4 & 15, 16)));
               StringBuf.append(Character.toLowerCase(FileUtil.digitChar(data[index] & 15, 16)));
            } else {
               StringBuf.append(Character.toUpperCase(FileUtil.digitChar(data[index] >> 4 & 15, 16)));
               StringBuf.append(Character.toUpperCase(FileUtil.digitChar(data[index] & 15, 16)));
            }

            if (separated == 1 && (idx != div || subIdx != subMax - 1)) {
               StringBuf.append(ModularArithmetic.decode(""));
            }
         }

         // Rows are joined with no line break between them.
         stringBuf.append(StringBuf.toString());
      }

      return stringBuf.toString();
   }
   }
