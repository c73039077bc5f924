// Stand-in for Huawei's HMS PayResultInfo (not served by any registry here). AppicPayActivity
// only logs it; the stand-in carries the code and message of an unpaid answer.
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    private final int returnCode;
    private final String errMsg;

    public PayResultInfo(int returnCode, String errMsg) {
        this.returnCode = returnCode;
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "PayResultInfo{returnCode=" + returnCode + ", errMsg=" + errMsg + "}";
    }
}
