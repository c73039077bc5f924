// Stand-in for Xiaomi's HyDJ game pay SDK InitCallback (not served by any registry here).
package com.xiaomi.hy.dj;

public interface InitCallback {
    void onInitCompleted();

    void onInitFail(String message);
}
