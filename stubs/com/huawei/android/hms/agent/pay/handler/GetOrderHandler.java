// Stand-in for Huawei's HMS agent GetOrderHandler (not served by any registry here).
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.OrderResult;

public interface GetOrderHandler {
    void onResult(int rst, OrderResult data);
}
