/*
 * Wraps javax.crypto with AES in CBC mode. encrypt and decrypt share doFinal and differ only in
 * the cipher mode, and any exception is printed and turned into a null result.
 */
package com.veldaro.sdk.core.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding加解密，key与iv均为16字节，失败时返回null
 */
public final class CryptoUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static byte[] encrypt(byte[] data, String key, String iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, String key, String iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private static byte[] doFinal(int mode, byte[] data, String key, String iv) {
        try {
            // A new Cipher is created on every call, so no cipher state is shared between calls or
            // threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key and IV are the UTF-8 bytes of the strings; a key that is not a valid AES
            // length or an IV that is not 16 bytes makes init throw, which returns null.
            cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"),
                    new IvParameterSpec(iv.getBytes("utf-8")));
            // On decrypt, a wrong key or corrupted data usually fails the padding check and
            // returns null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
