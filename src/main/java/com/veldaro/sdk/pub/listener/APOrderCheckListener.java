/*
 * Callback contract for checking an order: one of four outcomes, each reporting the id of the
 * order that was checked.
 */
package com.veldaro.sdk.pub.listener;

import android.support.annotation.Keep;

@Keep
public interface APOrderCheckListener {
    void orderCompleted(String orderId);

    void orderNotCompleted(String orderId);

    void checkFailed(String orderId);

    void orderHasAlreadyCheckedBefore(String orderId);
}
