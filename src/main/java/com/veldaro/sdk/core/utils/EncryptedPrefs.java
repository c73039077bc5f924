/*
 * Stores strings in SpHelper's preferences after encrypting them with CryptoUtils using
 * EncryptedRequest's default key and IV, then encoding them as Base64 without line wrapping.
 * getEncrypted reverses both steps and returns the default on any failure.
 */
package com.veldaro.sdk.core.utils;

import android.content.Context;
import android.util.Base64;

import com.veldaro.sdk.core.track.data.SpHelper;

/**
 * SharedPreferences中的值加密后以Base64保存
 */
public final class EncryptedPrefs {

    public static void putEncrypted(Context context, String key, String value) {
        try {
            // A null value, or a null result from encryption, throws inside the try; it is caught,
            // so nothing is written and the previous value stays.
            byte[] encrypted = CryptoUtils.encrypt(value.getBytes("utf-8"), EncryptedRequest.DEFAULT_KEY, EncryptedRequest.DEFAULT_IV);
            SpHelper.putString(context, key, Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getEncrypted(Context context, String key, String defaultValue) {
        try {
            String stored = SpHelper.getString(context, key, null);
            if (stored != null) {
                // The flags must match the NO_WRAP used when writing; invalid Base64 throws and is
                // caught.
                byte[] decrypted = CryptoUtils.decrypt(Base64.decode(stored, Base64.NO_WRAP), EncryptedRequest.DEFAULT_KEY, EncryptedRequest.DEFAULT_IV);
                // A failed decryption gives null from CryptoUtils, so control falls through to the
                // default.
                if (decrypted != null) {
                    return new String(decrypted, "utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
