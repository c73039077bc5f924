// Stand-in for the Pailedi pay SDK's JGSDK (not served by any registry here). Written from its
// callers in APPub and AppicPayActivity. Init, login and logout answer success to the listener
// given to Initialization; Pay always answers unpaid.
package com.pld.paysdk.old;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pld.paysdk.old.common.JGCallBackListener;
import com.pld.paysdk.old.common.JGCallPayListener;
import com.pld.paysdk.old.model.PayInfo;
import com.pld.paysdk.old.model.UserEntity;

public class JGSDK {
    private static final JGSDK INSTANCE = new JGSDK();

    private JGCallBackListener callBackListener;

    private JGSDK() {
    }

    public static JGSDK getInstance() {
        return INSTANCE;
    }

    public void Initialization(Activity activity, String appID, String channelID, String appKey, final JGCallBackListener listener) {
        this.callBackListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.InitListener(JGCallBackListener.JGCallBackEnum.INIT_SUCCESS, "初始化成功");
            }
        });
    }

    /**
     * Answers to the listener given to Initialization; without it nothing is reported.
     */
    public void Login() {
        final JGCallBackListener listener = callBackListener;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.LoginListener(JGCallBackListener.JGCallBackEnum.LOGIN_SUCCESS, "登录成功", new UserEntity());
            }
        });
    }

    public void Logout() {
        final JGCallBackListener listener = callBackListener;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.LogoutListener(JGCallBackListener.JGCallBackEnum.LOGOUT_SUCCESS, "已退出");
            }
        });
    }

    /**
     * Answers unpaid: PAY_FAILED with the order of the given PayInfo.
     */
    public void Pay(Activity activity, final PayInfo payInfo, final JGCallPayListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.PayListener(JGCallBackListener.JGCallBackEnum.PAY_FAILED, "未支付", payInfo.getOrder());
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
