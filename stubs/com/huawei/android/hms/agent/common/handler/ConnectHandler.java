// Stand-in for Huawei's HMS agent ConnectHandler (not served by any registry here).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
