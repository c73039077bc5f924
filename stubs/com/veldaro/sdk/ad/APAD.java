// Stand-in for the ad module's APAD (an ad service, not rebuilt here). Written from
// APSDKUnityWrapper.init: it initialises the core, as the ad module does before any ad.
package com.veldaro.sdk.ad;

import android.app.Activity;

import com.veldaro.sdk.core.APCore;

public class APAD {
    private static volatile boolean initialised;

    public static void init(Activity activity, String appID, String channelID) {
        APCore.init(activity, appID, channelID);
        initialised = true;
    }

    /**
     * Whether init has run; APVideo is ready from then on.
     */
    public static boolean isInitialised() {
        return initialised;
    }
}
