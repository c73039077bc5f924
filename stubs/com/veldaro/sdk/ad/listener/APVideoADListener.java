// Stand-in for the ad module's APVideoADListener (an ad service, not rebuilt here). Methods as
// APSDKUnityWrapper implements them.
package com.veldaro.sdk.ad.listener;

public interface APVideoADListener {
    void loadSuccess();

    void loadFailed(String err);

    void clicked();

    void showComplete();

    void showFailed(String errMsg);

    void showSkip();
}
