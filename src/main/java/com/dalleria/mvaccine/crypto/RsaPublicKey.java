/*
 * Parses a DER-encoded RSA public key holding a modulus and a public exponent into int-word
 * arrays, by the same scheme as the private-key parser. It checks that the outer sequence spans
 * the input, then reads each integer with readWords, which leaves its word count and offset step
 * in shared fields. It also carries static string helpers, one of which the private-key parser
 * calls.
 */
package com.dalleria.mvaccine.crypto;

public final class RsaPublicKey {

   public static final int MAX_WORDS = 64;

   public int modulusWordCount;

   public int[] modulus;

   public int exponentWordCount;

   public int[] publicExponent;

   int consumed;

   int wordCount;

   public RsaPublicKey(byte[] der) throws CryptoException {
      this.parse(der);
   }

   public void parse(byte[] der) throws CryptoException {
      DerCodec codec = new DerCodec();
      if (der == null) {
         throw new CryptoException(PublicKeyStrings.unscramble(""));
      } else {
         DerNode seq = codec.readSequence(der, 0);
         int headerTotal = 0 + seq.headerLength;
         // Rejects input whose outer sequence does not end exactly at the end of the array.
         if (seq.contentLength + headerTotal == der.length) {
            this.modulus = this.readWords(der, headerTotal);
            this.modulusWordCount = this.wordCount;
            headerTotal += this.consumed;
            this.publicExponent = this.readWords(der, headerTotal);
            this.exponentWordCount = this.wordCount;
         } else {
            throw new CryptoException(unscramble(""));
         }
      }
   }

   public int[] readWords(byte[] der, int total) throws CryptoException {
      DerCodec codec = new DerCodec();
      DerNode node = codec.readInteger(der, total);
      int headerOffset = total + node.headerLength;
      int idx = 0;

      // Skip leading zero bytes of the integer value
      while(node.value[idx] == 0) {
         ++idx;
      }

      // Same rounding as the private key; for example, a 3-byte exponent gives (3+3)/4 = 1 word.
      this.wordCount = (node.contentLength - idx + 3) / 4;
      if (this.wordCount > 64) {
         throw new CryptoException(PublicKeyStrings.unscramble("") + this.wordCount);
      } else {
         // Only the integer's header length is recorded as the step to the next value.
         this.consumed = headerOffset - total;
         return PaddedRsaCipher.bytesToIntsOffset(node.value, idx);
      }
   }

   public RsaPublicKey() {
      this.modulus = new int[65];
      this.publicExponent = new int[33];
   }

   // XORs characters from the end with 'u' and 'm' in turn.
   public static String unscramble(String s) {
      // Which character gets which mask depends on the length: for a 3-character string, index 2
      // uses 'u', index 1 uses 'm' and index 0 uses 'u'. XOR undoes itself, so applying this twice
      // returns the input.
      char[] chars = new char[s.length()];
      int i = s.length() - 1;

      while(i >= 0) {
         char c = s.charAt(i);
         chars[i--] = (char)(c ^ 'u');
         if (i < 0) {
            break;
         }

         c = s.charAt(i);
         chars[i--] = (char)(c ^ 'm');
      }

      return new String(chars);
   }

   // Hidden-string decoders: each hands back the text it is given.
   public static String decode(String s) {
      return s;
   }

   public static String decodeString(String s) {
      return s;
   }

   public static String text(String s) {
      return s;
   }
}
