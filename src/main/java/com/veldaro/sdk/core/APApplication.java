/*
 * Forwards the host Application's attach-base-context, create and terminate callbacks to a fixed
 * set of module invoker classes, which are looked up by name through reflection. Each forwarding
 * method builds a fresh invoker instance for every class name, so an invoker keeps nothing between
 * callbacks unless it stores it statically. A class that cannot be found, instantiated or cast is
 * logged and skipped, so a module absent from the build does not stop the others. Once the modules
 * are created, a debug broadcast receiver is registered.
 */
package com.veldaro.sdk.core;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.veldaro.sdk.core.receiver.DebugReceiver;
import com.veldaro.sdk.core.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 核心模块APApplication，将Application生命周期转发给各模块的APApplicationInvoker
 */
public class APApplication {

    private static final String TAG = "APApplication";
    /**
     * Fully qualified invoker class names. Because this is a HashSet, modules are notified in no
     * guaranteed order, and a name added twice is called only once.
     */
    private static Set<String> invokerClassNames = new HashSet<>();

    static {
        invokerClassNames.clear();
        invokerClassNames
                .add("com.veldaro.sdk.ad.ADAPApplicationInvoker");
        invokerClassNames.add("com.veldaro.sdk.core.track.TrackAPApplicationInvoker");
        invokerClassNames.add("com.veldaro.sdk.pub.PubAPApplicationInvoker");

    }

    private static void registerDebugReceiver(Application application) {
        IntentFilter intentFilter = new IntentFilter();
        // The package name is the only action, so only broadcasts sent with exactly that action
        // match. Because data schemes are also set, the Intent must also carry a data URI whose
        // scheme is "display" or "log".
        intentFilter.addAction(application.getPackageName());
        intentFilter.addDataScheme("display");
        intentFilter.addDataScheme("log");
        // The receiver is registered on the application context, so it is tied to the process
        // rather than to any Activity.
        application.getApplicationContext().registerReceiver(
                new DebugReceiver(), intentFilter);
    }

    private static void terminateModules(Application application) {
        for (String clsName : invokerClassNames) {
            try {
                Class<?> cls = Class.forName(clsName);
                // newInstance needs an accessible no-argument constructor. A class that does not
                // implement APApplicationInvoker fails the cast, and the catch below logs it.
                APApplicationInvoker obj = (APApplicationInvoker) cls.newInstance();
                obj.onApplicationTerminate(application);
            } catch (Exception e) {
                LogUtils.i(TAG, "callFuncModuleApplicationCreate failed: " + e.getCause());
            }
        }
    }

    private static void createModules(Application application) {
        for (String clsName : invokerClassNames) {
            try {
                Class<?> cls = Class.forName(clsName);
                APApplicationInvoker obj = (APApplicationInvoker) cls.newInstance();
                obj.onApplicationCreate(application);
            } catch (Exception e) {
                LogUtils.i(TAG, "callFuncModuleApplicationCreate failed: " + e.getCause());
            }
        }

    }

    private static void attachBaseContextToModules(Context base, Application application) {
        for (String clsName : invokerClassNames) {
            try {
                Class<?> cls = Class.forName(clsName);
                APApplicationInvoker obj = (APApplicationInvoker) cls.newInstance();
                obj.onApplicationAttachBaseContext(base, application);

            } catch (Exception e) {
                LogUtils.i(TAG, "callFuncModuleApplicationAttachBaseContext failed: " + e.getCause());
            }
        }
    }

    /**
     * 通知各模块Application已创建，并注册调试广播接收器
     */
    public static void onApplicationCreate(Application application) {
        // Every module receives its create callback before the debug receiver is registered.
        createModules(application);
        registerDebugReceiver(application);
    }

    /**
     * 将Application的attachBaseContext转发给各模块
     */
    public static void onApplicationAttachBaseContext(Context base, Application application) {
        attachBaseContextToModules(base, application);
    }


    /**
     * 将Application的终止事件转发给各模块
     */
    public static void onApplicationTerminate(Application application) {
        terminateModules(application);
    }
}
