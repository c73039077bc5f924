// Stand-in for the Pailedi pay SDK's JGCallBackListener with JGCallBackEnum (not served by any
// registry here). Methods as APPub implements them.
package com.pld.paysdk.old.common;

import com.pld.paysdk.old.model.UserEntity;

public interface JGCallBackListener {

    /**
     * The kinds of answer the stand-in gives. There is no paid answer.
     */
    enum JGCallBackEnum {
        INIT_SUCCESS,
        LOGIN_SUCCESS,
        LOGOUT_SUCCESS,
        PAY_FAILED
    }

    void InitListener(JGCallBackEnum callBackEnum, String message);

    void LoginListener(JGCallBackEnum callBackEnum, String message, UserEntity userEntity);

    void LogoutListener(JGCallBackEnum callBackEnum, String message);
}
