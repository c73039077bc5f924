/*
 * Builds endpoint URLs for named APIs from the cached core configuration and posts JSON bodies
 * through the shared Volley queue as encrypted requests. Both methods read the "CoreConfig" entry
 * through ConfigHandler.getConfig, which returns the in-memory copy or the one kept in encrypted
 * preferences. They then ask CoreConfig for a host chosen at random and for a route. sendRequest
 * also substitutes built-in endpoints for three known API keys when the config lacks them, merges
 * device and caller parameters into one JSON object, and hands an EncryptedRequest to VolleyQueue,
 * whose callbacks then reach the listener.
 */
package com.veldaro.sdk.core.utils;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ApiHandler {
    private static final String TAG = "APIHandler";

    /**
     * "api_101" is the key ConfigHandler.fetchConfig uses, so the fallback below lets the very
     * first config fetch work before any core config has been stored.
     */
    private static final String DEFAULT_CONFIG_API = "api_101";
    private static final String DEFAULT_CONFIG_HOST = "aHR0cHM6Ly9nYXRlLmF0b21oaWtlLmNvbS8=";
    private static final String DEFAULT_CONFIG_ROUTE = "Z2F0ZS9jZmc=";
    private static final String DEFAULT_AD_HOST = "aHR0cHM6Ly9nLmFwcGljcGxheS5jb20v";

    private static final String DEFAULT_AD_ROUTE = "bXlhcGkvcmVxdWVzdA==";

    private static final String SWITCH_API = "sg_fetch_api";

    private static final String AD_API = "api_1001";
    /**
     * Host and route are joined with no separator; when the key is absent from the config both
     * lookups return null and string concatenation yields "nullnull".
     */
    static String buildApiUrl(Context context, String apiKey) {
        APConfig coreConf = ConfigHandler.getConfig(context, CoreConfig.CONFIG_NAME);
        CoreConfig coreConfig = new CoreConfig(coreConf.getConfigObject(), coreConf.getConfigMD5());
        String host = coreConfig.resolveHost(apiKey);
        return host + coreConfig.getRoute(apiKey);
    }
    public static void sendRequest(Context context, String apiKey, boolean includeDeviceParams, Map<String, Object> requestParams, VolleyListener<String> listener) {
        String url;
        APConfig coreConf = ConfigHandler.getConfig(context, CoreConfig.CONFIG_NAME);
        CoreConfig coreConfig = new CoreConfig(coreConf.getConfigObject(), coreConf.getConfigMD5());
        String host = coreConfig.resolveHost(apiKey);
        String route = coreConfig.getRoute(apiKey);

        LogUtils.i(TAG, "apiKey: " + apiKey + ", host: " + host + ", route: " + route);

        // Fall back to built-in endpoints when the core config has none for the key
        if (!(host != null && host.startsWith("http")) && apiKey != null && apiKey.equals(DEFAULT_CONFIG_API)) {
            // This branch also replaces a host that is present but does not start with "http", and
            // it replaces the route even if the config supplied one.
            host = new String(Base64.decode(DEFAULT_CONFIG_HOST, Base64.DEFAULT));
            route = new String(Base64.decode(DEFAULT_CONFIG_ROUTE, Base64.DEFAULT));
            LogUtils.v(TAG, "use default url to load config...");
        }
        // The switch and ad fallbacks apply only when both host and route are null, unlike the
        // config fallback, which tests the host alone; a config that supplies just one of them is
        // used as it stands.
        if (host == null && route == null && apiKey != null && apiKey.equals(SWITCH_API)) {
            host = "https://t.adgateway.example/";
            route = "gate/switch";
        }
        if (host == null && route == null && apiKey != null && apiKey.equals(AD_API)) {
            host = new String(Base64.decode(DEFAULT_AD_HOST, Base64.DEFAULT));
            route = new String(Base64.decode(DEFAULT_AD_ROUTE, Base64.DEFAULT));
            LogUtils.i(TAG, "use default url to load api ad.");
        }
        url = host + route;
        LogUtils.i(TAG, "request url: " + url);
        boolean useProxy = coreConfig.isProxy(apiKey);
        VolleyQueue.addToQueue(context, new EncryptedRequest(Request.Method.POST, url, buildParams(requestParams, includeDeviceParams), useProxy, listener));
    }

    /**
     * Device parameters go in first, so a caller key with the same name overrides them; a null
     * requestParams sends the device parameters alone. The returned JSON text is the plaintext
     * that EncryptedRequest encrypts as the body.
     */
    private static String buildParams(Map<String, Object> requestParams, boolean includeDeviceParams) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.putAll(DeviceParams.getInstance().collectParams(includeDeviceParams));
        if (requestParams != null) {
            paramsMap.putAll(requestParams);
        }
        return new JSONObject(paramsMap).toString();
    }

}
