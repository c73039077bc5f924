// Stand-in for Huawei's HMS agent CheckUpdateHandler (not served by any registry here).
package com.huawei.android.hms.agent.common.handler;

public interface CheckUpdateHandler {
    void onResult(int rst);
}
