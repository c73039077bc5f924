// Stand-in for Huawei's HMS agent PayHandler (not served by any registry here).
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    void onResult(int retCode, PayResultInfo result);
}
