/*
 * Wraps a module config JSON and reads two typed values from it, falling back to false or 0 when a
 * key is missing or malformed.
 */
package com.veldaro.sdk.core.temp;

import android.content.Context;
import android.support.annotation.Keep;

import com.veldaro.sdk.core.utils.APConfig;
import com.veldaro.sdk.core.utils.CoreUtils;

import org.json.JSONObject;

/**
 * 主要功能: a class for temp module config
 */

@Keep
public class TempConfig extends APConfig {

    public static final String PARAMS_LOAD_CONFIG_TYPE = "TempConfig";

    public TempConfig(APConfig config) {
        super(config.getConfigObject(), config.getConfigMD5());
    }

    public TempConfig(JSONObject configObject, String configMD5) {
        super(configObject, configMD5);
    }

    /**
     * Loads the locally stored config for the "TempConfig" type and wraps it.
     */
    public static TempConfig loadLocalConfig(Context context) {
        APConfig config = CoreUtils.loadConfigFromLocal(context, PARAMS_LOAD_CONFIG_TYPE);
        return new TempConfig(config);
    }

    public boolean isVIVOSmartTouchOpen() {
        try {
            // True only when the value reads as the integer 1; any exception yields false.
            return getConfigObject().getInt("vivo_smart_touch") == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public float getVIVOSmartTouchPercent() {
        try {
            // The trimmed string form is parsed, so " 0.5 " gives 0.5f; unparsable text such as
            // "50%" falls through to 0f.
            return Float.parseFloat(getConfigObject().get("vivo_smart_touch_percent").toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0f;
    }
}
