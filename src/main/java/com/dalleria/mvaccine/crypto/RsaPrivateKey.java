/*
 * Parses a DER-encoded RSA private key into eight int-word arrays with their word counts. parse
 * checks that the outer sequence spans the whole input and reads the leading integer's header. It
 * then calls readWords for each component in a fixed order: modulus, public exponent, private
 * exponent, the two primes, the two exponents and the coefficient. readWords leaves its results in
 * the consumed and wordCount fields, which parse reads right after each call, so the calls must
 * stay in that order.
 */
package com.dalleria.mvaccine.crypto;

public final class RsaPrivateKey {

   public static final int MAX_WORDS = 64;

   public int modulusLength;

   public int[] modulus;

   public int publicExponentLength;

   public int[] publicExponent;

   public int privateExponentLength;

   public int[] privateExponent;

   public int prime1Length;

   public int[] prime1;

   public int prime2Length;

   public int[] prime2;

   public int exponent1Length;

   public int[] exponent1;

   public int exponent2Length;

   public int[] exponent2;

   public int coefficientLength;

   public int[] coefficient;

   /**
    * Set by readWords to the integer node's headerLength; parse adds it to its running offset to
    * reach the next component.
    */
   int consumed;

   /**
    * Word count of the last value read by readWords; parse copies it into the matching length
    * field.
    */
   int wordCount;

   public RsaPrivateKey(byte[] der) throws CryptoException {
      this.parse(der);
   }

   public void parse(byte[] der) throws CryptoException {
      int headerTotal;
      DerCodec codec;
      if (der == null) {
         codec = new DerCodec();
         throw new CryptoException(RsaPublicKey.unscramble(""));
      } else {
         codec = new DerCodec();
         DerNode seqObj = codec.readSequence(der, 0);
         headerTotal = 0 + seqObj.headerLength;
         // Rejects input whose outer sequence does not end exactly at the end of the array.
         if (seqObj.contentLength + headerTotal == der.length) {
            seqObj = codec.readInteger(der, headerTotal);
            headerTotal += seqObj.headerLength;
            this.modulus = this.readWords(der, headerTotal);
            this.modulusLength = this.wordCount;
            headerTotal += this.consumed;
            this.publicExponent = this.readWords(der, headerTotal);
            this.publicExponentLength = this.wordCount;
            headerTotal += this.consumed;
            this.privateExponent = this.readWords(der, headerTotal);
            this.privateExponentLength = this.wordCount;
            headerTotal += this.consumed;
            this.prime1 = this.readWords(der, headerTotal);
            this.prime1Length = this.wordCount;
            headerTotal += this.consumed;
            this.prime2 = this.readWords(der, headerTotal);
            this.prime2Length = this.wordCount;
            headerTotal += this.consumed;
            this.exponent1 = this.readWords(der, headerTotal);
            this.exponent1Length = this.wordCount;
            headerTotal += this.consumed;
            this.exponent2 = this.readWords(der, headerTotal);
            this.exponent2Length = this.wordCount;
            headerTotal += this.consumed;
            this.coefficient = this.readWords(der, headerTotal);
            this.coefficientLength = this.wordCount;
         } else {
            throw new CryptoException(PrivateKeyStrings.unscramble(""));
         }
      }
   }

   public int[] readWords(byte[] der, int total) throws CryptoException {
      DerNode node = (new DerCodec()).readInteger(der, total);
      int headerLen = total + node.headerLength;
      int idx = 0;

      // Skip leading zero bytes of the integer value
      while(node.value[idx] == 0) {
         ++idx;
      }

      // Rounds up to whole 4-byte words: a 129-byte value with one leading zero gives (129-1+3)/4
      // = 32 words. More than MAX_WORDS (64) throws, with the count in the message.
      this.wordCount = (node.contentLength - idx + 3) / 4;
      if (this.wordCount > 64) {
         throw new CryptoException(PrivateKeyStrings.unscramble("") + this.wordCount);
      } else {
         this.consumed = headerLen - total;
         return PaddedRsaCipher.bytesToIntsOffset(node.value, idx);
      }
   }

   /**
    * Preallocated arrays, which parse replaces with whatever readWords returns.
    */
   public RsaPrivateKey() {
      this.modulus = new int[65];
      this.publicExponent = new int[33];
      this.privateExponent = new int[65];
      this.prime1 = new int[33];
      this.prime2 = new int[33];
      this.exponent1 = new int[33];
      this.exponent2 = new int[33];
      this.coefficient = new int[33];
   }
}
