/*
 * Carries the fields of a server preorder as an immutable value. The constructor passes cashier,
 * order ID and product ID to PayBaseData and keeps every other field exactly as given, amounts and
 * signature included.
 */
package com.veldaro.sdk.pub.bean;

import com.veldaro.sdk.pub.utils.PubConfig;

/**
 * The Huawei preorder payload, stored as the server sent it. Its productName is the server's and
 * replaces the one the base class looks up through the cashier.
 */
public class PayHuaweiData extends PayBaseData {
    private String productName;
    private String productDesc;
    private String applicationId;
    private String requestId;
    /**
     * Kept as a string in the server's format; it is not converted to cents like APIAP's price.
     */
    private String amount;
    private String merchantId;
    private int sdkChannel;
    private String currency;
    private String country;
    /**
     * Stored as received; nothing in this class checks it against the other fields.
     */
    private String sign;

    public PayHuaweiData(PubConfig.PaymentCashier cashier, String orderId, String productId, String productName, String productDesc, String applicationId, String requestId, String amount, String merchantId, int sdkChannel, String currency, String country, String sign) {
        // The base class receives only the cashier and the order and product IDs; every other
        // field exists only here.
        super(cashier, orderId, productId);
        this.productName = productName;
        this.productDesc = productDesc;
        this.applicationId = applicationId;
        this.requestId = requestId;
        this.amount = amount;
        this.merchantId = merchantId;
        this.sdkChannel = sdkChannel;
        this.currency = currency;
        this.country = country;
        this.sign = sign;
    }

    /**
     * Returns the stored server name without consulting the cashier, so it can be null when the
     * server sent none.
     */
    @Override
    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        // Like the other fields, returned as given, with no default for a null value.
        return productDesc;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAmount() {
        return amount;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public int getSdkChannel() {
        // Kept as the server's integer with no range check here.
        return sdkChannel;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }

    public String getSign() {
        return sign;
    }
}
