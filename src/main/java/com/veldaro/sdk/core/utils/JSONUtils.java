/*
 * Wraps org.json getters so that a missing key, a wrong type or even a null object returns a
 * default instead of throwing.
 */
package com.veldaro.sdk.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取JSON字段，对象或字段不存在时返回默认值而不抛异常
 */
public final class JSONUtils {

    public static int getInt(JSONObject object, String key) {
        try {
            // Numeric strings are coerced, so "12" gives 12, while "abc", a missing key or a null
            // object gives 0.
            return object.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getString(JSONObject object, String key) {
        try {
            return object.getString(key);
        } catch (Exception e) {
            // A missing key gives null rather than "", so callers must null-check.
            return null;
        }
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        try {
            return object.getJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }
}
