/*
 * Order data plus mwebUrl and host strings. Both fields have no access modifier, so classes in
 * com.veldaro.sdk.pub.bean can read and change them directly, not only through the getters.
 */
package com.veldaro.sdk.pub.bean;

import com.veldaro.sdk.pub.utils.PubConfig;

public class PayWXWapData extends PayBaseData {
    String mwebUrl;
    String host;

    public PayWXWapData(PubConfig.PaymentCashier cashier, String orderId, String productId, String mwebUrl, String host) {
        super(cashier, orderId, productId);
        this.mwebUrl = mwebUrl;
        this.host = host;
    }

    public String getMwebUrl() {
        return mwebUrl;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        // Prints only the two local fields, not the inherited order data.
        return "PayWXWapData{" +
                "mwebUrl='" + mwebUrl + '\'' +
                ", host='" + host + '\'' +
                '}';
    }
}
