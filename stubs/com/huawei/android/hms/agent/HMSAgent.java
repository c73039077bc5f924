// Stand-in for Huawei's HMS agent (HMSAgent with Game and Pay; not served by any registry here).
// Written from its callers in PubAPApplicationInvoker, APPub and AppicPayActivity. Connect,
// update check and login answer success; pay and order queries always answer unpaid.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

public class HMSAgent {
    /** Result code of a successful call. */
    private static final int RESULT_SUCCESS = 0;
    /** Result code of a payment that was not made. */
    private static final int RESULT_PAY_FAILED = -1;

    public static void init(Application application) {
    }

    /**
     * Answers 0; the caller would retry forever on 13 or 8.
     */
    public static void connect(Activity activity, final ConnectHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(RESULT_SUCCESS);
            }
        });
    }

    public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
        post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(RESULT_SUCCESS);
            }
        });
    }

    public static class Game {

        public static void showFloatWindow(Activity activity) {
        }

        public static void hideFloatWindow(Activity activity) {
        }

        public static void login(final LoginHandler handler, int forceLogin) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(RESULT_SUCCESS, new GameUserData());
                }
            });
        }
    }

    public static class Pay {

        /**
         * Answers unpaid: a non-zero code with its PayResultInfo.
         */
        public static void pay(PayReq payReq, final PayHandler handler) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(RESULT_PAY_FAILED, new PayResultInfo(RESULT_PAY_FAILED, "未支付"));
                }
            });
        }

        /**
         * Answers that the order is not paid: a non-zero code.
         */
        public static void getOrderDetail(OrderRequest request, final GetOrderHandler handler) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(RESULT_PAY_FAILED, new OrderResult());
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
