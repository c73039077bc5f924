/*
 * Extends the order data with four strings, appId, nonce, token and sign, all set once in the
 * constructor and exposed through getters, with no checking or building of their values here.
 */
package com.veldaro.sdk.pub.bean;

import com.veldaro.sdk.pub.utils.PubConfig;

public class PayVivoData extends PayBaseData {
    private String appId;
    private String nonce;
    private String token;
    private String sign;

    public PayVivoData(PubConfig.PaymentCashier cashier, String orderId, String productId, String appId, String nonce, String token, String sign) {
        super(cashier, orderId, productId);
        this.appId = appId;
        this.nonce = nonce;
        this.token = token;
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }

    public String getNonce() {
        return nonce;
    }
}
