// Stand-in for the Baidu (Duoku) single-game SDK's DKPlatform (not served by any registry here).
// Written from its callers in AppicPayLauncherActivity, APPub, PubAPApplicationInvoker and
// AppicPayActivity. Init, pause and exit answer success; the pay center always answers unpaid.
package com.duoku.platform.single;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

public class DKPlatform {
    /** The code AppicPayLauncherActivity reads as a successful init. */
    private static final String RESPONSE_SUCCESS = "{\"function_code\":5001}";
    /** Any other code is a failure; the pay center answers this one. */
    private static final String RESPONSE_PAY_FAILED = "{\"function_code\":-1,\"msg\":\"未支付\"}";

    private static final DKPlatform INSTANCE = new DKPlatform();

    private DKPlatform() {
    }

    public static DKPlatform getInstance() {
        return INSTANCE;
    }

    public void invokeBDInitApplication(Application application) {
    }

    public void init(Activity activity, boolean landscape, DKPlatformSettings.SdkMode mode, IDKSDKCallBack callback) {
        respond(callback, RESPONSE_SUCCESS);
    }

    public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
        respond(callback, RESPONSE_SUCCESS);
    }

    public void resumeBaiduMobileStatistic(Context context) {
    }

    public void pauseBaiduMobileStatistic(Context context) {
    }

    public void bdgamePause(Activity activity, IDKSDKCallBack callback) {
        respond(callback, RESPONSE_SUCCESS);
    }

    /**
     * The exit dialog is taken as confirmed.
     */
    public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
        respond(callback, RESPONSE_SUCCESS);
    }

    /**
     * Answers unpaid: a failure function_code.
     */
    public void invokePayCenterActivity(Activity activity, GamePropsInfo propsInfo, IDKSDKCallBack callback, String extra) {
        respond(callback, RESPONSE_PAY_FAILED);
    }

    private static void respond(final IDKSDKCallBack callback, final String response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
