// Stand-in for Huawei's HMS agent LoginHandler (not served by any registry here).
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int retCode, GameUserData gameUserData);

    void onChange();
}
