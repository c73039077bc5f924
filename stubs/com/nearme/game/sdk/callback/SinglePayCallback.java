// Stand-in for Oppo's game center SDK SinglePayCallback (not served by any registry here).
// Methods as AppicPayActivity.payOppo implements them.
package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

public interface SinglePayCallback {
    void onCallCarrierPay(PayInfo info, boolean callFromFloatToolBar);

    void onSuccess(String result);

    void onFailure(String result, int errorCode);
}
