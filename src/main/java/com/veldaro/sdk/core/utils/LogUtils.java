/*
 * Sends the i and v calls to android.util.Log only while one static flag is on.
 */
package com.veldaro.sdk.core.utils;

import android.util.Log;

/**
 * SDK日志，默认关闭，可通过调试广播 log://true 打开
 */
public final class LogUtils {

    /**
     * Starts false, so nothing is logged until logSwitch(true) is called.
     */
    private static boolean logEnabled = false;

    /**
     * Affects every tag at once; there is no per-tag control.
     */
    public static void logSwitch(boolean enabled) {
        logEnabled = enabled;
    }

    public static void i(String tag, String msg) {
        if (logEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (logEnabled) {
            Log.v(tag, msg);
        }
    }
}
