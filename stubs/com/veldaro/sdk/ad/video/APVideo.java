// Stand-in for the ad module's APVideo (an ad service, not rebuilt here). Written from
// APSDKUnityWrapper: video is ready once APAD.init has run, and a show then reports complete.
package com.veldaro.sdk.ad.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.veldaro.sdk.ad.APAD;
import com.veldaro.sdk.ad.listener.APVideoADListener;

public class APVideo {
    private static Activity activity;
    private static APVideoADListener listener;

    public static void setActivity(Activity activity) {
        APVideo.activity = activity;
    }

    public static void setListener(APVideoADListener listener) {
        APVideo.listener = listener;
    }

    public static boolean isReady() {
        return APAD.isInitialised();
    }

    /**
     * Reports showComplete when ready, showFailed otherwise, to the listener set before.
     */
    public static void showVideoAD(Activity activity) {
        final APVideoADListener target = listener;
        if (target == null) {
            return;
        }
        final boolean ready = isReady();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    target.showComplete();
                } else {
                    target.showFailed("video not ready");
                }
            }
        });
    }

    public void onDestroy() {
    }
}
