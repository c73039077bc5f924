/*
 * Reads API endpoint and debug settings out of a core configuration object. Under "core_apis",
 * each API name maps to an object with a "host" that names an array of Base64-encoded hosts in
 * "core_hosts", a Base64-encoded "route" and an integer "proxy". The debug settings come from
 * "debug_mode" and "debug_devices". Lookups catch exceptions and fall back to a default, so a
 * missing key or a null config object gives that default instead of an error.
 */
package com.veldaro.sdk.core.utils;

import android.util.Base64;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoreConfig extends APConfig {

    public static final String CONFIG_NAME = "CoreConfig";

    public CoreConfig(JSONObject configObj, String configMD5) {
        super(configObj, configMD5);
    }

    public CoreConfig(APConfig config) {
        this(config.getConfigObject(), config.getConfigMD5());
    }

    /**
     * Picks one host uniformly at random on each call and decodes it as UTF-8; with three entries,
     * nextInt(3) selects index 0, 1 or 2. Returns null when the API, its host id or the array is
     * missing, or when the array is empty. Two calls may return different hosts, which is why
     * sendRequest resolves the host once.
     */
    public String resolveHost(String apiName) {
        try {
            String hostID = getConfigObject().getJSONObject("core_apis").getJSONObject(apiName).getString("host");

            // Pick one of the Base64-encoded hosts for this id at random
            JSONArray hostArr = getConfigObject().getJSONObject("core_hosts").getJSONArray(hostID);
            int len = hostArr.length();
            if (len > 0) {
                String encodedHost = hostArr.getString(new Random().nextInt(len));
                return new String(Base64.decode(encodedHost, Base64.DEFAULT), "utf-8");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The route is a single Base64 string, not an array; any missing key or decode failure gives
     * null.
     */
    public String getRoute(String apiName) {
        try {
            String encodedRoute = getConfigObject().getJSONObject("core_apis").getJSONObject(apiName).getString("route");
            return new String(Base64.decode(encodedRoute, Base64.DEFAULT), "utf-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the integer 1 turns proxy on; an absent or non-integer field, or any other value, gives
     * false.
     */
    public boolean isProxy(String apiName) {
        try {
            int proxy = getConfigObject().getJSONObject("core_apis").getJSONObject(apiName).getInt("proxy");
            return proxy == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isDebugMode() {
        try {
            int debugMode = getConfigObject().getInt("debug_mode");
            return debugMode == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches only while debug mode is on, and only if the id equals an entry after that entry is
     * trimmed; the id itself is not trimmed, so " abc " in the list matches "abc".
     */
    public boolean isDebugDevice(String deviceId) {
        if (isDebugMode() && deviceId != null && !deviceId.equals("")) {
            try {
                JSONArray debugDeviceArray = getConfigObject().getJSONArray("debug_devices");
                for (int i = 0; i < debugDeviceArray.length(); i++) {
                    if (debugDeviceArray.getString(i).trim().equals(deviceId)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * True when debug mode is on and the device list is absent or empty, or when reading it
     * throws; a non-empty list leaves the decision to isDebugDevice.
     */
    public boolean isDebugForAll() {
        if (isDebugMode()) {
            try {
                if (getConfigObject().has("debug_devices") && getConfigObject().getJSONArray("debug_devices").length() != 0) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Returned as stored, with no Base64 decoding, unlike hosts and routes.
     */
    public String getAuthApi() {
        try {
            return getConfigObject().getString("core_auth_api");
        } catch (Exception e) {
            return null;
        }
    }

}
