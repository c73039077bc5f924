/*
 * Pairs a config JSON object with its md5. checkEqual compares two configs by md5 alone, and parse
 * converts the JSON once into nested Maps and Lists that getMap returns.
 */
package com.veldaro.sdk.core.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * 一份配置：配置内容及其md5，parse()之后可通过getMap()以Map/List读取
 */
public class APConfig {

    private JSONObject configObject;
    private String configMD5;
    /**
     * Stays null until parse is called, and also when configObject is null.
     */
    private Map<String, Object> map;

    public APConfig(JSONObject configObject, String configMD5) {
        this.configObject = configObject;
        this.configMD5 = configMD5;
    }

    public JSONObject getConfigObject() {
        return configObject;
    }

    public String getConfigMD5() {
        return configMD5;
    }

    public boolean isNotEmpty() {
        // Both a null object and an empty {} count as empty.
        return configObject != null && configObject.length() > 0;
    }

    /**
     * 以md5判断两份配置是否相同
     */
    public boolean checkEqual(APConfig other) {
        // Two configs that both have a null md5 are never equal, so such a config always looks
        // changed.
        return other != null && configMD5 != null && configMD5.equals(other.getConfigMD5());
    }

    public void parse() {
        // Calling parse again rebuilds the map from the current object; the map is not updated
        // automatically.
        map = configObject == null ? null : CoreUtils.jsonToMap(configObject);
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String toString() {
        // String.valueOf returns "null" when there is no config object.
        return String.valueOf(configObject);
    }
}
