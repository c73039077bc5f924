/*
 * Wraps the locally stored "TrackingConfig" JSON and reads the tracking settings from it. Each
 * load() call builds a fresh instance from local storage. Flags are true only when their integer
 * value is exactly 1. API names fall back to fixed defaults when the lookup returns null, and size
 * and interval fall back when the value is zero or negative.
 */
package com.veldaro.sdk.core.track;

import android.content.Context;

import com.veldaro.sdk.core.utils.APConfig;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackingConfig extends APConfig {

    public static final String CONFIG_NAME = "TrackingConfig";

    private static final String DEFAULT_REPORT_API = "api_6001";
    private static final String DEFAULT_TIMESYNC_API = "api_6002";
    private static final int DEFAULT_REPORT_STATUS_SIZE = 50;
    private static final int DEFAULT_REPORT_INTERVAL = 10;

    private TrackingConfig(JSONObject config, String md5) {
        super(config, md5);
    }

    /**
     * Reuses the loaded config's JSON object and MD5 value.
     */
    private TrackingConfig(APConfig config) {
        this(config.getConfigObject(), config.getConfigMD5());
    }

    public static TrackingConfig load(Context context) {
        return new TrackingConfig(CoreUtils.loadConfigFromLocal(context, CONFIG_NAME));
    }

    /**
     * Any value other than 1 counts as disabled.
     */
    public final boolean isTrackingEnabled() {
        return JSONUtils.getInt(getConfigObject(), "tracking") == 1;
    }

    private boolean isTdTrackingEnabled() {
        return JSONUtils.getInt(getConfigObject(), "tracking_td") == 1;
    }

    private boolean isBugTrackingEnabled() {
        return JSONUtils.getInt(getConfigObject(), "tracking_bug") == 1;
    }

    public final String getBugServer() {
        return JSONUtils.getString(getConfigObject(), "tracking_bug_server");
    }

    public final String getBugAppKey() {
        return JSONUtils.getString(getConfigObject(), "tracking_bug_key");
    }

    private String getTdId() {
        return JSONUtils.getString(getConfigObject(), "tracking_td_id");
    }

    private String getReportApi() {
        String api = JSONUtils.getString(getConfigObject(), "tracking_report_api");
        // A null lookup falls back to "api_6001".
        return api == null ? DEFAULT_REPORT_API : api;
    }

    private String getTimeSyncApi() {
        String api = JSONUtils.getString(getConfigObject(), "tracking_timesync_api");
        return api == null ? DEFAULT_TIMESYNC_API : api;
    }

    public final int getReportStatusSize() {
        int size = JSONUtils.getInt(getConfigObject(), "tracking_report_status_size");
        // Example: 0 or -5 yields 50, while 20 stays 20.
        return size <= 0 ? DEFAULT_REPORT_STATUS_SIZE : size;
    }

    public final int getReportInterval() {
        int interval = JSONUtils.getInt(getConfigObject(), "tracking_report_interval");
        // Example: a stored 0 yields 10.
        return interval <= 0 ? DEFAULT_REPORT_INTERVAL : interval;
    }

    public final List<Integer> getStatusCodes() {
        List<Integer> codes = new ArrayList<>();
        JSONArray codeArray = JSONUtils.getJsonArray(getConfigObject(), "tracking_status_code");
        // An absent array gives an empty list, never null.
        if (codeArray != null) {
            for (int i = 0; i < codeArray.length(); i++) {
                try {
                    // Entries that are not integers are skipped one at a time, so [1, "x", 3]
                    // gives [1, 3].
                    codes.add(codeArray.getInt(i));
                } catch (Exception ignored) {
                }
            }
        }
        return codes;
    }
}
