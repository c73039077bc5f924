/*
 * Callback contract for one payment attempt, tying its outcome to the order id and the item id.
 */
package com.veldaro.sdk.pub.listener;

import android.support.annotation.Keep;

@Keep
public interface APPayListener {

    void paySuccess(String orderId, String iapId);

    void payFailed(String orderId, String iapId, int errorCode, String errorMessage);

}
