// Stand-in for the ad module's APBanner (an ad service, not rebuilt here). Written from
// APSDKUnityWrapper: a load puts a plain "AD" placeholder into the given container and answers
// success for a slot id, failure for an empty one.
package com.veldaro.sdk.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.listener.APBannerADListener;

public class APBanner extends APBaseAD {
    private final Activity activity;
    private final APBannerADListener listener;
    private TextView placeholder;

    public APBanner(Activity activity, String slotID, APBannerADListener listener) {
        super(slotID);
        this.activity = activity;
        this.listener = listener;
    }

    public void loadBanner(ViewGroup container) {
        final String slotID = getSlotID();
        if (!hasSlotID()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.fail(APBanner.this, slotID, "empty slot id");
                }
            });
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        placeholder = placeholder(activity, new Runnable() {
            @Override
            public void run() {
                listener.click(APBanner.this, slotID);
            }
        });
        container.addView(placeholder, new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
        post(new Runnable() {
            @Override
            public void run() {
                listener.success(APBanner.this, slotID);
            }
        });
    }

    public void hide() {
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (placeholder != null) {
            placeholder.setVisibility(View.VISIBLE);
        }
    }

    public void onDestroy() {
        removeFromParent(placeholder);
        placeholder = null;
    }
}
