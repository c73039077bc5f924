// Stand-in for Huawei's HMS agent GetOrderHandler (not served by any registry here). APPub casts
// the result object to OrderResult.
package com.huawei.android.hms.agent.pay.handler;

public interface GetOrderHandler {
    void onResult(int rst, Object data);
}
