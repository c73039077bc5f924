// Stand-in for the ad module's APSplashADListener (an ad service, not rebuilt here). Methods as
// APSDKUnityWrapper implements them.
package com.veldaro.sdk.ad.listener;

import com.veldaro.sdk.ad.APBaseAD;

public interface APSplashADListener {
    void dismiss(APBaseAD apAD, String slotID);

    void present(APBaseAD apAD, String slotID);

    void clicked(APBaseAD apAD, String slotID);

    void failed(APBaseAD apAD, String slotID, String err);
}
