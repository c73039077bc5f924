// Stand-in for the ad module's APInterstitial (an ad service, not rebuilt here). Written from
// APSDKUnityWrapper: a load answers success for a slot id and failure for an empty one; show
// opens a plain placeholder dialog whose click and dismissal reach the listener.
package com.veldaro.sdk.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.listener.APInterstitialADListener;

public class APInterstitial extends APBaseAD {
    private final Activity activity;
    private final APInterstitialADListener listener;
    private boolean ready;
    private Dialog dialog;

    public APInterstitial(Activity activity, String slotID, APInterstitialADListener listener) {
        super(slotID);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The placeholder has no image, so the preferred size is not used.
     */
    public void setPreferImageSize(int width, int height) {
    }

    public void loadInterstitial() {
        final String slotID = getSlotID();
        post(new Runnable() {
            @Override
            public void run() {
                if (!hasSlotID()) {
                    listener.fail(APInterstitial.this, slotID, "empty slot id");
                } else {
                    ready = true;
                    listener.success(APInterstitial.this, slotID);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows the loaded ad once; clicking the placeholder reports click, dismissing the dialog
     * reports close.
     */
    public void show() {
        final String slotID = getSlotID();
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.showFailed(APInterstitial.this, slotID, "ad not ready");
                }
            });
            return;
        }
        ready = false;
        TextView placeholder = placeholder(activity, new Runnable() {
            @Override
            public void run() {
                listener.click(APInterstitial.this, slotID);
            }
        });
        dialog = new Dialog(activity);
        dialog.setContentView(placeholder);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.close(APInterstitial.this, slotID);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Dismisses a dialog still showing, without reporting close.
     */
    public void onDestroy() {
        ready = false;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
    }
}
