package com.veldaro.sdk.core.utils;

import android.content.Context;
import android.util.Base64;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ApiHandler {
    private static final String TAG = "APIHandler";

    private static final String DEFAULT_CONFIG_API = "api_101";
    private static final String DEFAULT_CONFIG_HOST = "aHR0cHM6Ly9nYXRlLmF0b21oaWtlLmNvbS8=";
    private static final String DEFAULT_CONFIG_ROUTE = "Z2F0ZS9jZmc=";
    private static final String DEFAULT_AD_HOST = "aHR0cHM6Ly9nLmFwcGljcGxheS5jb20v";

    private static final String DEFAULT_AD_ROUTE = "bXlhcGkvcmVxdWVzdA==";

    private static final String SWITCH_API = "sg_fetch_api";

    private static final String AD_API = "api_1001";
    static String buildApiUrl(Context context, String apiKey) {
        APConfig coreConf = ConfigHandler.getConfig(context, CoreConfig.CONFIG_NAME);
        CoreConfig coreConfig = new CoreConfig(coreConf.getConfigObject(), coreConf.getConfigMD5());
        String hostChoose = coreConfig.resolveHost(apiKey);
        return hostChoose + coreConfig.getRoute(apiKey);
    }
    public static void sendRequest(Context context, String apiKey, boolean includeDeviceParams, Map<String, Object> requestParams, VolleyListener<String> listener) {
        String url;
        APConfig core_conf = ConfigHandler.getConfig(context, CoreConfig.CONFIG_NAME);
        CoreConfig coreConfig = new CoreConfig(core_conf.getConfigObject(), core_conf.getConfigMD5());
        String hostChoose = coreConfig.resolveHost(apiKey);
        String routeChoose = coreConfig.getRoute(apiKey);

        LogUtils.i(TAG, "apiKey: " + apiKey + ", host: " + hostChoose + ", route: " + routeChoose);

        // Fall back to built-in endpoints when the core config has none for the key
        if (!(hostChoose != null && hostChoose.startsWith("http")) && apiKey != null && apiKey.equals(DEFAULT_CONFIG_API)) {
            hostChoose = new String(Base64.decode(DEFAULT_CONFIG_HOST, Base64.DEFAULT));
            routeChoose = new String(Base64.decode(DEFAULT_CONFIG_ROUTE, Base64.DEFAULT));
            LogUtils.v(TAG, "use default url to load config...");
        }
        if (hostChoose == null && routeChoose == null && apiKey != null && apiKey.equals(SWITCH_API)) {
            hostChoose = "https://t.adgateway.example/";
            routeChoose = "gate/switch";
        }
        if (hostChoose == null && routeChoose == null && apiKey != null && apiKey.equals(AD_API)) {
            hostChoose = new String(Base64.decode(DEFAULT_AD_HOST, Base64.DEFAULT));
            routeChoose = new String(Base64.decode(DEFAULT_AD_ROUTE, Base64.DEFAULT));
            LogUtils.i(TAG, "use default url to load api ad.");
        }
        url = hostChoose + routeChoose;
        LogUtils.i(TAG, "request url: " + url);
        boolean useProxy = coreConfig.isProxy(apiKey);
        VolleyQueue.addToQueue(context, new EncryptedRequest(Request.Method.POST, url, buildParams(requestParams, includeDeviceParams), useProxy, listener));
    }

    private static String buildParams(Map<String, Object> requestParams, boolean includeDeviceParams) {
        Map paramsMap = new HashMap();
        paramsMap.putAll(DeviceParams.getInstance().collectParams(includeDeviceParams));
        if (requestParams != null) {
            paramsMap.putAll(requestParams);
        }
        return new JSONObject(paramsMap).toString();
    }

}
