/*
 * Encrypts and decrypts with AES in ECB mode and no padding, taking the key either as raw bytes or
 * as a hex string that hexstringToBytes turns into bytes. Each method builds a new Cipher on every
 * call. Any exception inside the try, including a bad hex key, is printed and turns into a null
 * result.
 */
package zp.msm2100nice.library.ble;

import java.math.BigInteger;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {

    public static byte[] aesEncryptEcb(byte[] key_byte,byte[] content){
        byte[] result=null;
        try {
            // With NoPadding the content must already be a multiple of 16 bytes and the key 16, 24
            // or 32 bytes long, or init or doFinal throws and null is returned.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec key_spec = new SecretKeySpec(key_byte, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key_spec);

            result = cipher.doFinal(content);

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] aesEncryptEcb(String key_str,String content){
        byte[] result=null;
        try {

            byte[] temp=hexstringToBytes(key_str);
            // It is the UTF-8 byte count of the text, not its character count, that must be a
            // multiple of 16.
            byte[] input_byte=content.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            Key key_spec = new SecretKeySpec(temp, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key_spec);

            result = cipher.doFinal(input_byte);

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] aesEncryptEcb(String key_str,byte[] input_byte){
        byte[] result=null;
        try {

            byte[] temp=hexstringToBytes(key_str);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            Key key_spec = new SecretKeySpec(temp, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key_spec);

            result = cipher.doFinal(input_byte);

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] aesDecryptEcb(String key_str,byte[] input_byte){
        byte[] result=null;
        byte[] temp;
        try {
            temp=hexstringToBytes(key_str);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            Key key_spec = new SecretKeySpec(temp, "AES");
            cipher.init(Cipher.DECRYPT_MODE, key_spec);

            result = cipher.doFinal(input_byte);

        }catch (Exception e){
            e.printStackTrace();}
        return result;
    }

    public static byte[] aesDecryptEcb(byte[] key,byte[] input_byte){
        byte[] result=null;

        try {

            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            Key key_spec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, key_spec);

            result = cipher.doFinal(input_byte);

        }catch (Exception e){
            e.printStackTrace();}
        return result;
    }


    public static byte[] hexstringToBytes(String hexString) {

        // BigInteger drops leading zero bytes and may add a sign byte, so the raw bytes are
        // right-aligned into (length+1)/2 slots: "FF00" gives raw {00,FF,00} and out {FF,00}, and
        // "00FF" gives raw {00,FF} and out {00,FF}.
        byte[] raw = new BigInteger( hexString, 16 ).toByteArray();
        byte[] out = new byte[(hexString.length() + 1) / 2];
        int n = Math.min(raw.length, out.length);
        System.arraycopy(raw, raw.length - n, out, out.length - n, n);
        return out;
    }
}
