/*
 * Builds a HashMap from parallel key and value arrays.
 */
package com.veldaro.sdk.core.utils;

import java.util.HashMap;
import java.util.Map;

public final class MapUtils {

    /**
     * keys与values按下标一一对应
     */
    public static Map<String, Object> buildMap(String[] keys, Object[] values) {
        Map<String, Object> map = new HashMap<>();
        // values must be at least as long as keys or indexing throws; extra values are ignored,
        // and for a repeated key the last value wins.
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return map;
    }
}
