// Stand-in for Huawei's HMS PayReq (not served by any registry here). Holds the fields that
// AppicPayActivity.payHuawei sets.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public String country;
    public String currency;
    public int sdkChannel;
    public String merchantName;
    public String serviceCatalog;
    public String sign;
}
