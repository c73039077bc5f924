// Stand-in for Huawei's HMS agent PayHandler (not served by any registry here). AppicPayActivity
// casts the result object to PayResultInfo.
package com.huawei.android.hms.agent.pay.handler;

public interface PayHandler {
    void onResult(int retCode, Object result);
}
