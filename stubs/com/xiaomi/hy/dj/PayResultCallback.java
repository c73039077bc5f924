// Stand-in for Xiaomi's HyDJ game pay SDK PayResultCallback (not served by any registry here).
package com.xiaomi.hy.dj;

public interface PayResultCallback {
    void onError(int errorCode, String message);

    void onSuccess(String message);
}
