/*
 * Order data plus a single payParam string, stored as given and returned unchanged by getPayParam.
 */
package com.veldaro.sdk.pub.bean;

import com.veldaro.sdk.pub.utils.PubConfig;

public class PayOppoData extends PayBaseData {
    private String payParam;

    public PayOppoData(PubConfig.PaymentCashier cashier, String orderId, String productId, String payParam) {
        super(cashier, orderId, productId);
        this.payParam = payParam;
    }

    public String getPayParam(){
        return this.payParam;
    }
}
