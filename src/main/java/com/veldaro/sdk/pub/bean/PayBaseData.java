/*
 * Serializable base for payment data holding the cashier, order id and product id, which
 * subclasses extend with channel-specific strings. Product name and price are not stored; each
 * call looks them up through cashier.getIapById(productId).
 */
package com.veldaro.sdk.pub.bean;

import com.veldaro.sdk.pub.APIAP;
import com.veldaro.sdk.pub.utils.PubConfig;

import java.io.Serializable;

public class PayBaseData implements Serializable {
    /**
     * Serialized together with this object, so PaymentCashier must itself be serializable for
     * serialization to succeed.
     */
    private PubConfig.PaymentCashier cashier;
    private String orderId;
    private String productId;

    public PayBaseData(PubConfig.PaymentCashier cashier, String orderId, String productId) {
        this.cashier = cashier;
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId(){
        return this.orderId;
    }

    public String getProductId(){
        return this.productId;
    }

    public PubConfig.PaymentCashier getCashier() {
        return cashier;
    }

    public String getProductName() {
        APIAP iap = cashier.getIapById(productId);
        // An unknown product id gives an empty string rather than null.
        return iap == null ? "" : iap.getProductName();
    }

    public int getPrice() {
        APIAP iap = cashier.getIapById(productId);
        // Returns 0 when the product is not found, so 0 can mean an unknown product as well as a
        // zero price.
        return iap == null ? 0 : iap.getPrice();
    }
}
