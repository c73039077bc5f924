/*
 * Holds the values needed for one payment request on top of the order data: app id, prepay id,
 * partner id, package, nonce string, timestamp, sign and a url. All fields are private and set
 * only by the constructor, which maps lowercase parameters such as appid and prepayid onto
 * camelCase fields. toString prints them back under the lowercase names.
 */
package com.veldaro.sdk.pub.bean;

import com.veldaro.sdk.pub.utils.PubConfig;

public class PayWXData extends PayBaseData {
    private String appId;
    private String prepayId;
    private String partnerId;
    private String pkg;
    private String nonceStr;
    /**
     * The only non-String field; it is stored exactly as passed, with no conversion.
     */
    private long timestamp;
    private String sign;
    private String url;

    public PayWXData(PubConfig.PaymentCashier cashier, String orderId, String productId, String appid, String prepayid, String partnerid, String pkg, String noncestr, long timestamp, String sign, String url) {
        super(cashier, orderId, productId);
        this.appId = appid;
        this.prepayId = prepayid;
        this.partnerId = partnerid;
        this.pkg = pkg;
        this.nonceStr = noncestr;
        this.timestamp = timestamp;
        this.sign = sign;
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPkg() {
        return pkg;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Prints the sign and nonce in full and omits the inherited orderId and productId.
        return "PayWXData{" +
                "appid='" + appId + '\'' +
                ", prepayid='" + prepayId + '\'' +
                ", partnerid='" + partnerId + '\'' +
                ", pkg='" + pkg + '\'' +
                ", noncestr='" + nonceStr + '\'' +
                ", timestamp=" + timestamp +
                ", sign='" + sign + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
