// Stand-in for the Pailedi pay SDK's JGCallPayListener (not served by any registry here).
package com.pld.paysdk.old.common;

public interface JGCallPayListener {
    void PayListener(JGCallBackListener.JGCallBackEnum callBackEnum, String message, String orderId);
}
