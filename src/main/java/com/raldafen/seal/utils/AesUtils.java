/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, wrapping the ciphertext
 * in Base64 text. The String overload of encrypt turns text into bytes and delegates to the
 * byte-array version; decrypt undoes the Base64 and cipher steps in reverse order, so it only
 * recovers output made by encrypt with the same constant. Both build key and IV from one shared
 * constant on each call, and log and return null on any checked crypto failure.
 */
package com.raldafen.seal.utils;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String CBC_PKCS7_PADDING = "AES/CBC/PKCS7Padding";//AES是加密方式 CBC是工作模式 PKCS7Padding是填充模式
    private static final String AES = "AES";//AES 加密
    /**
     * Its bytes are used as both the key and the IV, so they must come to exactly 16 bytes, the
     * AES block size, for cipher init to accept the IV.
     */
    private static final String IV = "YOUR_AES_KEY_16B";
    public static final String password = IV;

    public static String encrypt(String content) {
        // getBytes uses the platform default charset, and decrypt rebuilds the text with the same
        // default, so a round trip on one device gives back the same string.
        return encrypt(content.getBytes());
    }

    /**
     * 加密
     *
     * @param content 需要加密的内容
     */
    public static String encrypt(byte[] content) {
        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        SecretKeySpec skeySpec = new SecretKeySpec(IV.getBytes(), AES);

        try {
            Cipher cipher = Cipher.getInstance(CBC_PKCS7_PADDING);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // PKCS7 always pads up to the next multiple of 16 bytes: 5 input bytes give 16 bytes
            // of ciphertext, and 16 input bytes give 32.
            byte[] encrypted = cipher.doFinal(content);
            // Base64.DEFAULT wraps lines and ends with a newline, which decrypt's DEFAULT decoding
            // accepts.
            byte[] encoderResult = Base64.encode(encrypted, Base64.DEFAULT);
            return new String(encoderResult);
        } catch (NoSuchAlgorithmException e) {
            Log.e("", e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.e("", e.getMessage());
        } catch (BadPaddingException e) {
            Log.e("", e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e("", e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e("", e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("", e.getMessage());
        }
        // Reached only after a caught exception, so callers must expect null.
        return null;
    }

    /**
     * 解密
     *
     * @param content 需要解密的内容
     */
    public static String decrypt(String content) {
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not among the
        // exceptions caught below.
        byte[] bytesrc = Base64.decode(content, Base64.DEFAULT);

        IvParameterSpec iv = new IvParameterSpec(IV.getBytes());//与加密时不同MODE:Cipher.ENCRYPT_MODE
        SecretKeySpec skeySpec = new SecretKeySpec(IV.getBytes(), AES);

        try {
            Cipher cipher = Cipher.getInstance(CBC_PKCS7_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypt = cipher.doFinal(bytesrc);
            return new String(decrypt);
        } catch (NoSuchAlgorithmException e) {
            Log.e("", e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.e("", e.getMessage());
        } catch (BadPaddingException e) {
            // Raised when the ciphertext was made with a different key or was altered, because the
            // padding then fails to check.
            Log.e("", e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e("", e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e("", e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("", e.getMessage());
        }
        return null;
    }


}
