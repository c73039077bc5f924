/*
 * Callback contract for redeeming a voucher code: a result map on success, or an error code and
 * message.
 */
package com.veldaro.sdk.pub.listener;

import java.util.Map;

public interface APRedeemListener {
    void redeemSuccess(String voucherCode, Map<String, Object> result);

    void redeemFailed(String voucherCode, int errorCode, String errorMessage);
}
