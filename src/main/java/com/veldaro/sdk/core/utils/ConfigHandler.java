/*
 * Keeps named configuration objects and their MD5 strings in two static maps, backed by encrypted
 * shared preferences, and refreshes them from the server. getConfig serves from the maps when both
 * hold the name; otherwise it parses the stored JSON {"config":..., "config_md5":...} found under
 * a key built from app id, channel id and config name. fetchConfig sends the name and the current
 * MD5 through ApiHandler under "api_101". A response that carries a config is written to both maps
 * and to storage by saveConfig, and any other response is taken to mean the local copy is current.
 * clearCache empties only the maps, so the next getConfig rereads storage.
 */
package com.veldaro.sdk.core.utils;

import android.content.Context;

import com.veldaro.sdk.core.APCore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigHandler {
    private static final String TAG = "ConfigHandler";

    private static final String DEFAULT_CONFIG_API = "api_101";

    /**
     * Maps a config name to its object; it is filled only together with md5Cache, and getConfig
     * trusts the cache only when both maps hold the name.
     */
    private static Map<String, JSONObject> configCache = new HashMap<>();

    private static Map<String, String> md5Cache = new HashMap<>();

    public static void clearCache() {
        configCache.clear();
        md5Cache.clear();
    }

    /**
     * Both fields of the returned APConfig may be null when nothing is cached or stored, or when
     * the stored text fails to parse; CoreConfig lookups then catch the resulting exception and
     * fall back to their defaults.
     */
    public static APConfig getConfig(Context context, String configName) {
        if (configCache.get(configName) != null && md5Cache.get(configName) != null) {
            return new APConfig(configCache.get(configName), md5Cache.get(configName));
        }
        String configKey = buildConfigKey(context, configName);
        // An empty default stands for "nothing stored", which skips parsing and leaves the maps as
        // they are.
        String content = EncryptedPrefs.getEncrypted(context, configKey, "");
        if (!content.equals("")) {
            try {
                JSONObject localConfigObj = new JSONObject(content);
                JSONObject configObject = (JSONObject) localConfigObj.get("config");
                String configMD5 = localConfigObj.getString("config_md5");
                configCache.put(configName, configObject);
                md5Cache.put(configName, configMD5);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return new APConfig(configCache.get(configName), md5Cache.get(configName));
    }

    public static void fetchConfig(Context context, final String configName, final ConfigLoadListener listener) {
        LogUtils.v(TAG, "load config from remote：" + configName);
        // Sends the current MD5, which is null when nothing is cached or stored, so the server can
        // decide whether a new config is needed.
        String configMD5 = getConfig(context, configName).getConfigMD5();
        Map<String, Object> params = MapUtils.buildMap(new String[]{"config_type", "config_md5"}, new Object[]{configName, configMD5});
        // The true flag adds the device parameters to the request body.
        ApiHandler.sendRequest(context, DEFAULT_CONFIG_API, true, params, new VolleyListener<String>() {
            // Any failure lands in the catch and is reported as up to date. This covers non-JSON
            // text, a missing "config" or "config_md5" field, and an exception thrown inside
            // saveConfig or loadConfigSuccess. Saving uses APCore.getContext(), not the context
            // given to fetchConfig.
            private void handleSuccess(String content) {
                LogUtils.v(ConfigHandler.TAG, "load " + configName + " config content success...");
                try {
                    JSONObject localConfigObj = new JSONObject(content);
                    JSONObject remoteConfigObject = localConfigObj.getJSONObject("config");
                    String remoteConfigMD5 = localConfigObj.getString("config_md5");
                    ConfigHandler.saveConfig(APCore.getContext(), configName, remoteConfigObject, remoteConfigMD5);
                    listener.loadConfigSuccess(content);
                } catch (Exception e) {
                    // A response without a config body means the local copy is current
                    listener.localConfigUpToDate();
                    LogUtils.v(ConfigHandler.TAG, "local " + configName + " config is already up to date");
                }
            }

            @Override
            public void success(String content) {
                handleSuccess(content);
            }

            @Override
            public void error(String message) {
                LogUtils.v(ConfigHandler.TAG, "config " + configName + " load failed：" + message);
                listener.loadConfigFail(message);
            }

            @Override
            public void after() {
            }

            @Override
            public void before() {
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Returns without touching cache or storage when the object or the MD5 is null, or the MD5 is
     * empty. The maps are updated before the storage write, so getConfig sees the new value at
     * once.
     */
    public static void saveConfig(Context context, final String configName, JSONObject configObject, String configMD5) {
        String configKey;
        if (configObject == null || configMD5 == null || configMD5.equals("")) {
            return;
        }
        LogUtils.v(TAG, "save config to local：configKey:" + configName + "，config:" + configObject + "，configMD5:" + configMD5);
        configKey = buildConfigKey(context, configName);
        configCache.put(configName, configObject);
        md5Cache.put(configName, configMD5);
        // Builds the same {"config","config_md5"} shape that getConfig parses back.
        JSONObject localConfigObj = new JSONObject();
        try {
            localConfigObj.put("config", configObject);
            localConfigObj.put("config_md5", configMD5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EncryptedPrefs.putEncrypted(context, configKey, localConfigObj.toString());
        LogUtils.v(TAG, "save config success...");
    }

    /**
     * Prefers the ids held by APCore and falls back to AppInfoStore for each one separately. For
     * example, app "a1", channel "c2" and name "CoreConfig" give "a1-c2-CoreConfig". Changing
     * either id leaves earlier stored configs under the old key.
     */
    private static String buildConfigKey(Context context, String configName) {
        String appId = APCore.getAppID() == null ? AppInfoStore.getAppId(context) : APCore.getAppID();

        String channelId = APCore.getChannelID() == null ? AppInfoStore.getChannelId(context) : APCore.getChannelID();

        return appId + "-" + channelId + "-" + configName;
    }

}
