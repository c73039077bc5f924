/*
 * Gives each feature module one shared start-up sequence. The constructor runs the subclass's
 * set-up hook, registers two broadcast receivers on the application context and, if asked,
 * activity lifecycle callbacks, then requests the config at once when a token already exists. The
 * token receiver starts a config request whenever a token broadcast arrives. The result receiver
 * ignores results for other config types. The static channel ID is overwritten by every
 * construction, and destroy undoes every registration the constructor made.
 */
package com.veldaro.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.veldaro.sdk.core.utils.LogUtils;

/**
 * 功能模块基类：拿到token后加载本模块的配置，配置加载成功后执行stuffAfterConfigFetched，失败则15秒后重试
 */
public abstract class APFuncModule {

    private static final String TAG = "APFuncModule";
    /**
     * Passed as the delay argument of APCore.sendConfigLoadMsg after a failed load; the first
     * request passes 0 instead.
     */
    private static final int CONFIG_RETRY_DELAY_SECONDS = 15;

    /**
     * 最近一次创建模块时传入的渠道ID
     */
    private static String moduleChannelID;

    /**
     * Always the application context, so the receivers outlive any activity and the cast to
     * Application in the lifecycle code holds.
     */
    protected Context appContext;
    protected String appID;
    protected String channelID;

    private BroadcastReceiver tokenReceiver;
    private BroadcastReceiver configLoadResultReceiver;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public APFuncModule(Context context, String appID, String channelID, boolean listenActivityLifecycle) {
        this.appContext = context.getApplicationContext();
        this.appID = appID;
        this.channelID = channelID;
        // Static and shared by all modules, so the most recently constructed module's channel ID
        // is what getChannelID returns.
        moduleChannelID = channelID;
        // Runs inside the base constructor, before the subclass's own field initializers have run,
        // and before any receiver or config request exists.
        stuffInConstructor();
        // Receivers are registered before the token check, so a token that arrives later still
        // triggers the config request through tokenReceiver.
        registerReceivers();
        if (listenActivityLifecycle) {
            registerLifecycleCallbacks();
        }
        // token已经拿到时直接加载配置，否则等待token广播
        if (APCore.getToken() != null) {
            requestModuleConfig();
        }
    }

    /**
     * The context argument is not read; the result is null until some module has been constructed.
     */
    public static String getChannelID(Context context) {
        return moduleChannelID;
    }

    private void requestModuleConfig() {
        APCore.sendConfigLoadMsg(getModuleConfigType(), 0);
    }

    private void registerReceivers() {
        tokenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every token broadcast requests the config again, so a later token produces
                // another load.
                requestModuleConfig();
            }
        };
        appContext.registerReceiver(tokenReceiver, new IntentFilter(APCore.getTokenAction()));

        configLoadResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String configType = intent.getStringExtra(APCore.KEY_CONFIG_LOAD_TYPE);
                // All modules listen on the same result action, so the type extra decides
                // ownership; a missing extra compares unequal and is ignored.
                if (!getModuleConfigType().equals(configType)) {
                    return;
                }
                // A missing result extra reads as false and is treated as a failure, which
                // schedules a retry.
                if (intent.getBooleanExtra(APCore.KEY_CONFIG_LOAD_RESULT, false)) {
                    LogUtils.v(TAG, configType + " loaded, do module stuff...");
                    stuffAfterConfigFetched();
                } else {
                    LogUtils.v(TAG, configType + " load failed, retry later...");
                    // Each failure schedules another request with no retry count kept here, so
                    // failures repeat every 15 seconds until a load succeeds or destroy is called.
                    APCore.sendConfigLoadMsg(configType, CONFIG_RETRY_DELAY_SECONDS);
                }
            }
        };
        appContext.registerReceiver(configLoadResultReceiver, new IntentFilter(APCore.getConfigLoadResultAction()));
    }

    private void registerLifecycleCallbacks() {
        // Only resume and pause are forwarded to the subclass; the other callbacks are empty.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                activityOnResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityOnPause(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 注销构造时注册的广播接收器和生命周期回调
     */
    public void destroy() {
        // Both receivers always exist after construction; Android throws IllegalArgumentException
        // when a receiver is unregistered twice, so destroy must be called only once.
        appContext.unregisterReceiver(tokenReceiver);
        appContext.unregisterReceiver(configLoadResultReceiver);
        // Null when the module was built with listenActivityLifecycle false.
        if (lifecycleCallbacks != null) {
            ((Application) appContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Used as the request key and as the filter for result broadcasts; it must not be null,
     * because equals is called on it.
     */
    protected abstract String getModuleConfigType();

    protected abstract void stuffInConstructor();

    protected abstract void stuffAfterConfigFetched();

    protected abstract void activityOnResume(Activity activity);

    protected abstract void activityOnPause(Activity activity);
}
