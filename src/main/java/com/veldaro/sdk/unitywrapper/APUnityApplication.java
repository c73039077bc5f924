/*
 * Application subclass that passes onCreate, attachBaseContext and onTerminate on to the core SDK
 * after the framework call, and installs MultiDex when its class is present at runtime.
 */
package com.veldaro.sdk.unitywrapper;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.veldaro.sdk.core.APApplication;
import com.veldaro.sdk.core.utils.CoreUtils;

public class APUnityApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        APApplication.onApplicationCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        APApplication.onApplicationAttachBaseContext(base, this);
        // Checked by class name so that apps without that library still start.
        if ( CoreUtils.isClassExist("android.support.multidex.MultiDex")) {
            MultiDex.install(base);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        APApplication.onApplicationTerminate(this);
    }
}
