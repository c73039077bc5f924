// Stand-in for Huawei's HMS agent LoginHandler (not served by any registry here). APPub casts
// the result object to GameUserData.
package com.huawei.android.hms.agent.game.handler;

public interface LoginHandler {
    void onResult(int retCode, Object gameUserData);

    void onChange();
}
