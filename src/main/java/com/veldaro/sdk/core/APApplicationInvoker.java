/*
 * A module implements these callbacks to receive Application lifecycle events from APApplication,
 * and it needs a no-argument constructor.
 */
package com.veldaro.sdk.core;

import android.app.Application;
import android.content.Context;

public interface APApplicationInvoker {
    void onApplicationCreate(Application application);

    void onApplicationTerminate(Application application);

    void onApplicationAttachBaseContext(Context base, Application application);
}
