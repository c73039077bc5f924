/*
 * Holds one billing point as an immutable Serializable value; @Keep keeps the class and its
 * members when the code is shrunk.
 */
package com.veldaro.sdk.pub;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 一个计费点：计费点ID、渠道计费点ID、商品名和以分为单位的价格
 */
@Keep
public class APIAP implements Serializable {
    private String iapID;
    private String channelIAPID;
    private String productName;
    /**
     * An integer amount in cents, so 600 means 6.00 in the main currency unit.
     */
    private int price;

    public APIAP(String iapID, String channelIAPID, String productName, int price) {
        this.iapID = iapID;
        this.channelIAPID = channelIAPID;
        this.productName = productName;
        this.price = price;
    }

    public String getIapID() {
        return iapID;
    }

    public String getChannelIAPID() {
        return channelIAPID;
    }

    public String getProductName() {
        return productName;
    }

    public int getPrice() {
        return price;
    }
}
