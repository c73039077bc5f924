/*
 * Template function module that shows the hooks a module fills in: initialize replaces any live
 * instance with a new one, destroying the old one first, and the module ties itself to TempConfig
 * through its config type key. The constructor and config hooks, and both activity callbacks, are
 * left empty.
 */
package com.veldaro.sdk.core.temp;

import android.app.Activity;
import android.content.Context;

import com.veldaro.sdk.core.APFuncModule;

public class APTemp extends APFuncModule {

    private static final String TAG = "APTemp";

    private static APTemp instance;

    private APTemp(Context appContext, String appID, String channelID) {
        super(appContext, appID, channelID,false);
    }

    public static void initialize(Context appContext, String appID, String channelID) {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
        instance = new APTemp(appContext, appID, channelID);
    }

    // ------------------------------------------抽象方法实现------------------------------------------

    @Override
    public String getModuleConfigType() {
        // Config type key linking this module to TempConfig.
        return TempConfig.PARAMS_LOAD_CONFIG_TYPE;
    }

    @Override
    public void stuffInConstructor() {
        // do non-config stuff here like initialize something
    }

    @Override
    public void stuffAfterConfigFetched() {
        // do config stuff here like fetch config for usage by this module
    }

    @Override
    public void activityOnResume(Activity activity) {

    }

    @Override
    public void activityOnPause(Activity activity) {

    }
}
