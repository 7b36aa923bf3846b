/*
 * Produces byte arrays of a requested length, either filled with one constant value or copied from
 * the 20-byte block that nextBlock fills with a digest. generate calls nextBlock once per block,
 * and each call draws a new random seed, so blocks differ even for the same key index. The seed
 * and block arrays are instance state that each call overwrites.
 */
package com.dalleria.mvaccine.crypto;

import java.security.SecureRandom;

public final class KeyStreamGenerator {
   public int blockSize = 20;
   public byte[] seed = new byte[20];
   public byte[] block = new byte[20];
   public short keyIndex = 0;
   /**
    * Static, so turning it on makes every instance return only bytes of value 48.
    */
   public static boolean zeroFill = false;

   public KeyStreamGenerator(short nKeyIndex) {
      this.keyIndex = nKeyIndex;
   }

   // Digests the key index as four hex digits, a fixed suffix and a fresh random seed into the block buffer.
   void nextBlock() {
      new SecureRandom().nextBytes(this.seed);
      byte[] byTemp1 = new byte[]{14, 2, 5, 10, 12, 13};
      byte[] input = new byte[4 + byTemp1.length];
      input[0] = (byte)(this.keyIndex >> 12 & 15);
      input[1] = (byte)(this.keyIndex >> 8 & 15);
      input[2] = (byte)(this.keyIndex >> 4 & 15);
      input[3] = (byte)(this.keyIndex & 15);

      int i;
      for(i = 0; i < 4; ++i) {
         // Turns each nibble into its hex character code; for example, key index 0x1A2F gives 49,
         // 65, 50, 70.
         input[i] += (byte)(input[i] < 10 ? 48 : 55);
      }

      for(i = 0; i < byTemp1.length; ++i) {
         input[4 + i] = byTemp1[i];
      }

      Sha1Digest dgs = new Sha1Digest();
      dgs.update(input, 0, input.length);
      dgs.update(this.seed, 0, this.seed.length);
      dgs.finish(this.block, 0);
   }

   public byte[] generate(int size) {
      if (zeroFill) {
         byte[] byFill = new byte[size];

         for(int i = 0; i < size; ++i) {
            byFill[i] = 48;
         }

         return byFill;
      } else {
         byte[] byRes = new byte[size];
         int pos = 0;

         int i;
         // The strict > leaves an exactly full final block to the tail: size 40 fills 20 bytes
         // here and the last 20 below.
         while((size - pos) > this.blockSize) {
            this.nextBlock();
            System.arraycopy(this.block, 0, byRes, pos, this.blockSize);
            pos += this.blockSize;
         }

         i = size - pos;
         if (i > 0) {
            this.nextBlock();
            System.arraycopy(this.block, 0, byRes, pos, i);
         }

         return byRes;
      }
   }

   public KeyStreamGenerator() {
   }
}
