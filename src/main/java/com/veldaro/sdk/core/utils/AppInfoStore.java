/*
 * Reads the appID and channelID stored through EncryptedPrefs, giving null when a key is missing
 * or cannot be decrypted.
 */
package com.veldaro.sdk.core.utils;

import android.content.Context;

/**
 * APCore.init保存的appID与channelID
 */
public final class AppInfoStore {

    public static String getAppId(Context context) {
        return EncryptedPrefs.getEncrypted(context, "appID", null);
    }

    public static String getChannelId(Context context) {
        return EncryptedPrefs.getEncrypted(context, "channelID", null);
    }
}
