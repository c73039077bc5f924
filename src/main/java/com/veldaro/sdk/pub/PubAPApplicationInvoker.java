/*
 * Forwards Application lifecycle events to the channel SDKs whose classes SdkClassProbe reports
 * present. Baidu and Huawei receive the Application on create, Vivo gets an app ID read from the
 * manifest, and Xiaomi is told of termination.
 */
package com.veldaro.sdk.pub;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Keep;

import com.veldaro.sdk.core.APApplicationInvoker;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.pub.utils.ManifestConfigReader;
import com.veldaro.sdk.pub.utils.SdkClassProbe;
import com.duoku.platform.single.DKPlatform;
import com.huawei.android.hms.agent.HMSAgent;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.xiaomi.hy.dj.HyDJ;

/**
 * APPub application onCreate and onTerminate invoker
 */

public class PubAPApplicationInvoker implements APApplicationInvoker {

    private static final String LOG_TAG = "PubAPApplicationInvoker";

    @Override
    public void onApplicationAttachBaseContext(Context base, Application application) {

    }

    /**
     * Each SDK is checked separately, so several can be started in the same create call.
     */
    @Override
    public void onApplicationCreate(Application application) {
        if (SdkClassProbe.isDuokuSdkPresent()) {
            LogUtils.i(LOG_TAG, "baidu sdk init with application.");

            //初始化下app
            DKPlatform.getInstance().invokeBDInitApplication(application);
        }

        if (SdkClassProbe.isHuaweiSdkPresent()) {
            LogUtils.i(LOG_TAG, "huawei sdk init with application");
            HMSAgent.init(application);
        }

        if (SdkClassProbe.isVivoSdkPresent()) {
            LogUtils.i(LOG_TAG, "vivo sdk init with application");
            initVivoSdk(application.getApplicationContext());
        }
    }

    @Override
    public void onApplicationTerminate(Application application) {
        // Any exception from the Xiaomi terminate call is logged and swallowed.
        try {
            if (SdkClassProbe.isXiaomiSdkPresent()) {
                HyDJ.getInstance().onTerminate(application);
            }
        } catch (Exception e) {
            LogUtils.i(LOG_TAG, "an error occur while trying to invoke onApplicationTerminate function, error:" + e.getMessage());
        }
    }

    /**
     * Reads the Vivo app ID through ManifestConfigReader; a null ID means callApplicationOnCreate
     * skips Vivo initialization.
     */
    private void initVivoSdk(Context context) {
        String vivoAppID = ManifestConfigReader.getVivoAppId(context);

        LogUtils.i(LOG_TAG, "vivo appID in manifest is: " + vivoAppID);

        callApplicationOnCreate(context, vivoAppID);
    }

    @Keep
    private void callApplicationOnCreate(Context context, String appID) {
        if (appID != null) {
            LogUtils.i(LOG_TAG, "vivo sdk init with appID:" + appID);
            VivoUnionSDK.initSdk(context, appID, false);
        }
    }
}
