// Stand-in for the ad module's APBaseAD (an ad service, not rebuilt here): the base of the
// banner, interstitial and splash stand-ins, holding the slot id and their plain "AD" placeholder.
package com.veldaro.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class APBaseAD {
    private final String slotID;

    protected APBaseAD(String slotID) {
        this.slotID = slotID;
    }

    public String getSlotID() {
        return slotID;
    }

    protected boolean hasSlotID() {
        return slotID != null && !slotID.isEmpty();
    }

    /**
     * Answers on the main thread.
     */
    protected static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /**
     * A plain grey "AD" view; a click posts onClick.
     */
    protected static TextView placeholder(Context context, final Runnable onClick) {
        TextView placeholder = new TextView(context);
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.GRAY);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(onClick);
            }
        });
        return placeholder;
    }

    protected static void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
