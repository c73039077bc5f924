// Stand-in for the ad module's APBannerADListener (an ad service, not rebuilt here). Methods as
// APSDKUnityWrapper implements them.
package com.veldaro.sdk.ad.listener;

import com.veldaro.sdk.ad.APBaseAD;

public interface APBannerADListener {
    void success(APBaseAD apAD, String slotID);

    void fail(APBaseAD apAD, String slotID, String err);

    void click(APBaseAD apAD, String slotID);
}
