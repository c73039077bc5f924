/*
 * Order data from PayBaseData plus one extra string, alipayWap, set once in the constructor and
 * exposed read-only.
 */
package com.veldaro.sdk.pub.bean;

import com.veldaro.sdk.pub.utils.PubConfig;

public class PayAliwapData extends PayBaseData {
    private String alipayWap;

    public PayAliwapData(PubConfig.PaymentCashier cashier, String orderId, String productId, String alipay_wap) {
        super(cashier, orderId, productId);
        this.alipayWap = alipay_wap;
    }

    public String getAlipayWap() {
        return alipayWap;
    }

    @Override
    public String toString() {
        // Prints only alipayWap, not the inherited cashier, order or product fields.
        return "PayAliwapData{" +
                "alipay_wap='" + alipayWap + '\'' +
                '}';
    }
}
