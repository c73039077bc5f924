// Stand-in for the 4399 single-game SDK's SingleOperateCenter (not served by any registry here).
// Written from its callers in APPub (init) and AppicPayActivity (recharge). It never answers
// "paid": every recharge reports failure to the listener given to init.
package cn.m4399.operate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.recharge.RechargeOrder;

public class SingleOperateCenter {
    private static final SingleOperateCenter INSTANCE = new SingleOperateCenter();

    private SingleRechargeListener rechargeListener;

    /**
     * Recharge results of the 4399 cashier.
     */
    public interface SingleRechargeListener {
        void onRechargeFinished(boolean succeed, String result);

        boolean notifyDeliverGoods(boolean succeed, RechargeOrder order);
    }

    public static SingleOperateCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the listener that later recharge calls report to.
     */
    public void init(Activity activity, SingleRechargeListener listener) {
        this.rechargeListener = listener;
    }

    /**
     * Answers unpaid: onRechargeFinished(false, orderId) on the main thread. Without init there
     * is no listener, and nothing is reported.
     */
    public void recharge(Activity activity, String money, String goodsName, final String orderId) {
        final SingleRechargeListener listener = rechargeListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRechargeFinished(false, orderId);
            }
        });
    }
}
