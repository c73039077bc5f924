// Stand-in for vivo's union SDK (VivoUnionSDK; not served by any registry here). Written from its
// callers in PubAPApplicationInvoker, APPub and AppicPayActivity. The exit dialog confirms; pay
// always answers unpaid.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VivoUnionSDK {

    /**
     * The app ID of the last initSdk, null before it.
     */
    public static String initialisedAppID;

    public static void initSdk(Context context, String appID, boolean debug) {
        initialisedAppID = appID;
    }

    /**
     * The exit dialog is taken as confirmed.
     */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onExitConfirm();
            }
        });
    }

    /**
     * Answers unpaid: onVivoPayResult(order, false, message), the order being the pay info's
     * token.
     */
    public static void pay(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(payInfo.getToken(), false, "未支付");
            }
        });
    }
}
