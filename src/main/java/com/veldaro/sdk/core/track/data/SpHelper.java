/*
 * Reads and writes string values in one private SharedPreferences file that the other storage
 * helpers share.
 */
package com.veldaro.sdk.core.track.data;

import android.content.Context;

/**
 * SDK自己的SharedPreferences读写
 */
public final class SpHelper {

    private static final String PREFS_NAME = "veldaro_sdk";

    public static void putString(Context context, String key, String value) {
        // commit writes to disk synchronously, so the value is persisted by the time the method
        // returns.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
