/*
 * Keeps one lazily created instance that holds the current token. collectParams builds a new map
 * on each call from APCore's appID, channelID and context, the build fields, the package version,
 * and optionally the device ID.
 */
package com.veldaro.sdk.core.utils;

import android.content.Context;
import android.os.Build;

import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.others.SdkVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求都携带的设备与应用参数
 */
public final class DeviceParams {

    private static DeviceParams instance;

    /**
     * Public and set by other code; until then the params carry a null "token" value.
     */
    public String token;

    private DeviceParams() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DeviceParams getInstance() {
        if (instance == null) {
            instance = new DeviceParams();
        }
        return instance;
    }

    /**
     * @param includeUdid 为true时附带IMEI(udid)
     */
    public Map<String, Object> collectParams(boolean includeUdid) {
        Context context = APCore.getContext();
        Map<String, Object> params = new HashMap<>();
        params.put("appid", APCore.getAppID());
        params.put("channelid", APCore.getChannelID());
        params.put("token", token);
        params.put("sdk_version", SdkVersion.version);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        // Without an APCore context, the package, app_version and udid entries are left out, even
        // when includeUdid is true.
        if (context != null) {
            params.put("package", context.getPackageName());
            params.put("app_version", PackageUtils.getVersionName(context, context.getPackageName()));
            if (includeUdid) {
                // Holds "" when READ_PHONE_STATE is not granted or no ID is available.
                params.put("udid", CoreUtils.getIMEI(context));
            }
        }
        return params;
    }
}
