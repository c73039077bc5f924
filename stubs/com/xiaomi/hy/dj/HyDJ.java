// Stand-in for Xiaomi's HyDJ game pay SDK (not served by any registry here). Written from its
// callers in APPub, PubAPApplicationInvoker and AppicPayActivity. Init answers success; every pay
// call answers unpaid through onError.
package com.xiaomi.hy.dj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.hy.dj.purchase.FeePurchase;

public class HyDJ {
    /** Error code of a payment that was not made. */
    private static final int CODE_PAY_FAILED = -1;

    private static final HyDJ INSTANCE = new HyDJ();

    private HyDJ() {
    }

    public static void init(Context context, String appID, String appKey, final InitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onInitCompleted();
            }
        });
    }

    public static HyDJ getInstance() {
        return INSTANCE;
    }

    public void onMainActivityCreate(Activity activity) {
    }

    public void onTerminate(Application application) {
    }

    public void wxPay(Activity activity, FeePurchase purchase, PayResultCallback callback) {
        answerUnpaid(callback);
    }

    public void aliPay(Activity activity, FeePurchase purchase, PayResultCallback callback) {
        answerUnpaid(callback);
    }

    public void qqPay(Activity activity, FeePurchase purchase, PayResultCallback callback) {
        answerUnpaid(callback);
    }

    private static void answerUnpaid(final PayResultCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(CODE_PAY_FAILED, "未支付");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
