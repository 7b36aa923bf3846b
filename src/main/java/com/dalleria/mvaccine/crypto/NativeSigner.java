/*
 * Signs data with a private key kept in a wrapped file. Each signing method reads the file under
 * the given path, unwraps it with the supplied key through SecureEnvelope, and passes the payload
 * to a native routine chosen by the flag. The native result lands in a 512-byte buffer, and only
 * its first nKeySize bytes are returned. signAsBase64 passes sign's result through
 * Base64Util.encode.
 */
package com.dalleria.mvaccine.crypto;

public final class NativeSigner {

   public static byte[] sign(byte[] data, String path, byte[] straKey, int nKeySize, boolean flag) throws Exception {
      byte[] byBinKey = FileUtil.readFile(path + DerCodec.unscramble(""));
      byte[] byCerData = (new SecureEnvelope()).unwrapMessage(byBinKey, straKey).getPayload();
      byte[] byRetData = new byte[512];
      int nRet;
      // The flag picks the WithHash native routine over the plain one; the data is passed
      // unchanged either way.
      if (flag) {
         nRet = KSNative.nativePkcs1SignWithHash(byRetData, data, data.length, byCerData, byCerData.length, nKeySize);
      } else {
         nRet = KSNative.nativePkcs1Sign(byRetData, data, data.length, byCerData, byCerData.length, nKeySize);
      }

      // A negative native return counts as failure, and its code is appended to the exception
      // message.
      if (nRet < 0) {
         throw new Exception(SignerStrings.unscramble("") + nRet);
      } else {
         DebugLog.logMessage(DerCodec.unscramble(""));

         // nKeySize must not exceed the 512-byte buffer, or arraycopy throws.
         byte[] byRealData = new byte[nKeySize];
         System.arraycopy(byRetData, 0, byRealData, 0, nKeySize);
         return byRealData;
      }
   }

   /**
    * Same steps as sign, but with another file suffix, the Other native routines and no log call.
    */
   public static byte[] signOther(byte[] data, String path, byte[] straKey, int nKeySize, boolean flag) throws Exception {
      byte[] byBinKey = FileUtil.readFile(path + SignerStrings.unscramble(""));
      byte[] byCerData = (new SecureEnvelope()).unwrapMessage(byBinKey, straKey).getPayload();
      byte[] byRetData = new byte[512];
      int nRet;
      if (flag) {
         nRet = KSNative.nativePkcs1SignOtherWithHash(byRetData, data, data.length, byCerData, byCerData.length, nKeySize);
      } else {
         nRet = KSNative.nativePkcs1SignOther(byRetData, data, data.length, byCerData, byCerData.length, nKeySize);
      }

      if (nRet < 0) {
         throw new Exception(DerCodec.unscramble("") + nRet);
      } else {
         byte[] byRealData = new byte[nKeySize];
         System.arraycopy(byRetData, 0, byRealData, 0, nKeySize);
         return byRealData;
      }
   }

   public static byte[] signAsBase64(byte[] data, String path, byte[] straKey, int nKeySize, boolean flag) throws Exception {
      byte[] byBase64enc = Base64Util.encode(sign(data, path, straKey, nKeySize, flag));
      return byBase64enc;
   }
}
