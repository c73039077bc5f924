/*
 * Returns the default WebView user agent on API level 17 and up, and an empty string on older
 * versions or when the lookup throws.
 */
package com.veldaro.sdk.core.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

public final class UserAgentHelper {

    private static String getUserAgent(Context context) {
        String str = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                str = WebSettings.getDefaultUserAgent(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return str;
    }
}
