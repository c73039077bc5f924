// Stand-in for Oppo's game center SDK (GameCenterSDK; not served by any registry here). Written
// from its callers in APPub and AppicPayActivity. The exit dialog confirms; single pay always
// answers unpaid.
package com.nearme.game.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

public class GameCenterSDK {
    /** Error code of a payment that was not made. */
    private static final int CODE_PAY_FAILED = -1;

    private static final GameCenterSDK INSTANCE = new GameCenterSDK();

    private GameCenterSDK() {
    }

    public static void init(String appSecret, Activity activity) {
    }

    public static GameCenterSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The exit dialog is taken as confirmed.
     */
    public void onExit(Activity activity, final GameExitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.exitGame();
            }
        });
    }

    /**
     * Answers unpaid through onFailure.
     */
    public void doSinglePay(Activity activity, PayInfo payInfo, final SinglePayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure("未支付", CODE_PAY_FAILED);
            }
        });
    }
}
