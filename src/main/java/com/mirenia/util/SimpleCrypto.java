/*
 * Encrypts and decrypts strings with AES. The 16-byte key is derived by PBKDF2 from the bytes of a
 * login-time string, and ciphertext travels as uppercase hex. The same login-time string must be
 * given to encrypt and to decrypt, because it is the only key input that varies. getLoginTime
 * supplies one process-wide value, set lazily from the clock if setLoginTime was never called.
 */
package com.mirenia.util;

import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    private static final byte[] key = {
            0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
            0x0, 0x0, 0x0, 0x0};

    /**
     * Shared by every caller in the process. It stays null until set, so the first getLoginTime
     * call fixes its value.
     */
    private static String loginTime = null;

    // loginTime base setter function
    public static void setLoginTime(String timeStamp){
        loginTime = timeStamp;
    }

    public static String getLoginTime(){
        // The pattern yields a 14-digit string, from year through second.
        if ( null == loginTime ) setLoginTime( new SimpleDateFormat( "yyyyMMddHHmmss" ).format(new Date(System.currentTimeMillis())) );
        return loginTime;
    }

    // 암호화
    public static String encrypt(String loginTime, String cleartext) throws Exception {
        byte[] rawKey = getRawKey(loginTime.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());

        return toHex(result);
    }

    // 복호화
    public static String decrypt(String loginTime, String encrypted) throws Exception {

        byte[] key = loginTime.getBytes();

        // Copies at most 16 bytes of the login time into the class-wide key array. The derivation
        // below uses the full local byte array.
        System.arraycopy(key, 0, SimpleCrypto.key, 0, key.length < 16 ? key.length : 16);

        byte[] rawKey = getRawKey(key);
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);

        String test = new String(result);
        String data = new String();
        char[] ch = test.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            // Control characters (the line breaks of wrapped Base64 card packets) are dropped,
            // except a final one; spaces are kept.
            if (ch[i] < ' ' && i < ch.length - 1) continue;
            String debug = data + ch[i];
            data = debug;
        }
        System.gc();
        return data;
    }

    // 키 생성
    private static byte[] getRawKey(byte[] seed) throws Exception {

        byte[] salt = { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

        char[] userkey = new char[seed.length];
        for(int i = 0; i < seed.length; i++){
            userkey[i] = (char)seed[i];
        }

        SecretKeyFactory factory = SecretKeyFactory.getInstance ("PBKDF2WithHmacSHA1");
        // Ten iterations with a 128-bit output give the 16 bytes that are used directly as the AES
        // key.
        KeySpec spec = new PBEKeySpec(userkey, salt, 10, 128);
        SecretKey tmp = factory.generateSecret(spec);
        SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
        return secret.getEncoded();
    }

    // 암호화
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Plain "AES" takes the provider's default mode and padding. decrypt passes the same
        // string, so both sides agree.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    // 복호화
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);

        return decrypted;
    }

    // String -> hex String
    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    // hex String -> String
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    public static byte[] toByte(String hexString) {
        // Each byte takes two hex digits, and an odd trailing digit is ignored, so "ABC" gives one
        // byte. "FF" parses to 255 and byteValue wraps it to -1. A non-hex pair throws
        // NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";

        StringBuffer result = new StringBuffer(2 * buf.length);

        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }

        return result.toString();
    }

    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        // The mask drops sign extension. For b = -1, b >> 4 is -1 and & 0x0f gives 15, so the pair
        // is "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
