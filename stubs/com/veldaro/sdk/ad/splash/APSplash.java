// Stand-in for the ad module's APSplash (an ad service, not rebuilt here). Written from
// APSDKUnityWrapper.showSplash: it puts a plain placeholder into the given container and answers
// present for a slot id, failed for an empty one; a click reports clicked, then dismiss.
package com.veldaro.sdk.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.listener.APSplashADListener;

public class APSplash extends APBaseAD {
    private final Activity activity;
    private final APSplashADListener listener;
    private TextView placeholder;

    public APSplash(Activity activity, String slotID, APSplashADListener listener) {
        super(slotID);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The placeholder stays until clicked, so the timeout is not used.
     */
    public void loadAndPresent(ViewGroup container, int timeout) {
        final String slotID = getSlotID();
        if (!hasSlotID()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.failed(APSplash.this, slotID, "empty slot id");
                }
            });
            return;
        }
        placeholder = placeholder(activity, new Runnable() {
            @Override
            public void run() {
                listener.clicked(APSplash.this, slotID);
                listener.dismiss(APSplash.this, slotID);
            }
        });
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(new Runnable() {
            @Override
            public void run() {
                listener.present(APSplash.this, slotID);
            }
        });
    }

    public void onDestroy() {
        removeFromParent(placeholder);
        placeholder = null;
    }
}
