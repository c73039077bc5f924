/*
 * Tracks when the app enters the foreground, goes to the background and is treated as terminated,
 * by counting resumed activities. Each resume or pause reposts two delayed checks on a static
 * Handler. Returning from the background saves status 56004 and starts a session whose time is
 * synced with the server. A background check that finds no resumed activity saves 56005 and a
 * 56007 session record; a terminate check saves 56006. Session timestamps and the server offset
 * are static fields shared with TimeSyncListener. Crash reporting is started when the loaded
 * TrackingConfig enables it.
 */
package com.veldaro.sdk.core.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veldaro.sdk.core.APApplicationInvoker;
import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.track.crash.ly.count.android.sdk.Countly;
import com.veldaro.sdk.core.track.crash.ly.count.android.sdk.DeviceId;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.JSONUtils;
import com.veldaro.sdk.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class TrackAPApplicationInvoker implements APApplicationInvoker {
    private static final String TAG = "TrackAPApplicationInvoker";
    private static final int MSG_TERMINATE_CHECK = 0;
    private static final int MSG_BACKGROUND_CHECK = 1;
    private static final int TERMINATE_DELAY_SECONDS = 30;
    private static final int BACKGROUND_DELAY_SECONDS = 5;
    private static LifecycleHandler handler;
    /**
     * Resumes minus pauses, so 0 means no activity is on screen.
     */
    private static int resumedActivityCount = 0;
    /**
     * Starts true, so the first resume after launch counts as entering the foreground.
     */
    private static boolean isInBackground = true;
    /**
     * Set from the local clock when a session starts, then shifted by serverTimeDiff in
     * TimeSyncListener.after().
     */
    static long sessionStartTime;
    private static long sessionEndTime;
    /**
     * Local time minus server time in milliseconds, or 0 after a failed sync.
     */
    static long serverTimeDiff;

    static {
        // Handler's no-argument constructor binds to the Looper of the thread that first
        // initializes this class.
        handler = new LifecycleHandler();
    }
    @Override
    public void onApplicationCreate(Application application) {
        LogUtils.i(TAG, "onApplicationCreate.");
        //注册application生命周期会回调
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Exceptions from the crash library are printed and swallowed, so lifecycle
                // tracking keeps running.
                try {
                    //countly session回调
                    if (Countly.a().b()) {
                        Countly.a().a(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onActivityResumed(Activity activity) {
                //Activitity生命周期回调
                //resume 状态的activity数量加一
                resumedActivityCount++;
                // Rescheduling on every resume restarts both check timers from this moment.
                scheduleLifecycleChecks();
                /**
                 * 如果是刚从后台运行进入前台，则立即进行状态埋点
                 */
                if (isInBackground) {
                    isInBackground = false;
                    LogUtils.i(TAG, "app just show on screen from background, track active data.");
                    APTrack.saveTrackData(APCore.getContext(),
                            "KASDK_STATUS_DOMAIN_TRACKING", 56004,
                            CoreUtils.buildJson(new String[]{"appid", "channel", "token"},
                                    new Object[]{APCore.getAppID(), APCore.getChannelID(), APCore.getToken()}),
                            System.currentTimeMillis());
                    // Starts a new session and asks the server for its time.
                    recordSessionStart();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pairs with the increment in onActivityResumed, so the count returns to 0 once
                // every resumed activity is paused.
                resumedActivityCount--;
                scheduleLifecycleChecks();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                try {
                    if (Countly.a().b()) {
                        Countly.a().c();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            // Removing pending checks before posting new ones makes each check measure from the
            // latest resume or pause. Example: pausing one activity and resuming another within 5
            // seconds cancels the background check, so switching screens is not taken as leaving
            // the app.
            private void scheduleLifecycleChecks() {
                handler.removeMessages(MSG_BACKGROUND_CHECK);
                handler.removeMessages(MSG_TERMINATE_CHECK);
                // The delays are 30,000 ms and 5,000 ms. The background check fires first, but the
                // terminate check still fires 25 seconds later if the count stays at 0.
                handler.sendEmptyMessageDelayed(MSG_TERMINATE_CHECK, TERMINATE_DELAY_SECONDS * 1000);
                handler.sendEmptyMessageDelayed(MSG_BACKGROUND_CHECK, BACKGROUND_DELAY_SECONDS * 1000);
            }

        });
        // Runs after the callbacks are registered, and only once per onApplicationCreate call.
        initCrashReport(application);
    }

    private static void initCrashReport(Application application) {

        // Reporting starts only when the config is non-empty and both "tracking" and
        // "tracking_bug" equal 1.
        TrackingConfig config = TrackingConfig.load(application);
        //bug 统计开启
        if (config.isNotEmpty() && config.isTrackingEnabled()
                && JSONUtils.getInt(config.getConfigObject(), "tracking_bug") == 1) {
            LogUtils.i(TAG, "enable crash report with params: bugServer: " + config.getBugServer() + ", bugAppKey: " + config.getBugAppKey());
            Countly.a().a(APCore.getContext(), config.getBugServer(), config.getBugAppKey(), null, DeviceId.Type.OPEN_UDID);
            Countly.a().e();
            Countly.a().d();
            Countly.a().m();
            Countly.a().l();
        }
    }

    private static void recordSessionStart() {
        LogUtils.i(TAG, "record session start time, sync time from server...");
        //开始会话
        sessionStartTime = System.currentTimeMillis();
        //请求服务器时间
        String timesyncApi = JSONUtils.getString(TrackingConfig.load(APCore.getContext()).getConfigObject(), "tracking_timesync_api");
        String api = timesyncApi == null ? "api_6002" : timesyncApi;
        // The listener later sets serverTimeDiff and corrects sessionStartTime by it.
        CoreUtils.requestAPI(APCore.getContext(), api, true, null, new TimeSyncListener());
    }

    private static void recordSessionEnd() {
        LogUtils.i(TAG, "record session end time and report session duration...");
        // Example: local 10,800, serverTimeDiff 800 gives a session_end of 10,000. It uses
        // whatever offset the last sync left, which is 0 if the sync failed.
        sessionEndTime = System.currentTimeMillis();
        //本次session结束时间，按服务器时间差修正
        sessionEndTime -= serverTimeDiff;
        // The record carries both session bounds, each shifted by serverTimeDiff: the start in
        // TimeSyncListener.after() and the end above.
        APTrack.saveTrackData(APCore.getContext(),
                "KASDK_STATUS_DOMAIN_TRACKING", 56007,
                CoreUtils.buildJson(new String[]{"appid", "channel", "token", "session_begin", "session_end"},
                        new Object[]{APCore.getAppID(), APCore.getChannelID(), APCore.getToken(),
                                sessionStartTime, sessionEndTime}),
                System.currentTimeMillis());
    }

    @Override
    public void onApplicationTerminate(Application application) {
        //程序终止
    }


    /**
     * Runs on the looper the static handler was bound to, reading and writing the shared static
     * lifecycle state.
     */
    public static final class LifecycleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Neither check runs if an activity was resumed since the check was posted, because
            // the resume removed the pending message.
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TERMINATE_CHECK:
                    LogUtils.v(TAG, "receive terminated lifecycle check msg, checking...");
                    // Only the terminate check logs 56006, and it leaves the session end to the
                    // background check that fired first.
                    if (resumedActivityCount == 0) {
                        LogUtils.i(TAG, "no activity show on screen, treat app as terminated.");
                        //所有Activity都不可见，当做程序推出
                        APTrack.saveTrackData(APCore.getContext(),
                                "KASDK_STATUS_DOMAIN_TRACKING", 56006,
                                CoreUtils.buildJson(new String[]{"appid", "channel", "token"},
                                        new Object[]{APCore.getAppID(), APCore.getChannelID(), APCore.getToken()}),
                                System.currentTimeMillis());
                        //设置当前状态为后台
                        isInBackground = true;
                    }
                    break;
                case MSG_BACKGROUND_CHECK:
                    LogUtils.i(TAG, "receive background lifecycle check msg, checking...");
                    // With no resumed activity after 5 seconds, the app is treated as backgrounded
                    // and the current session is closed.
                    if (resumedActivityCount == 0) {
                        LogUtils.i(TAG, "no activity show on screen, treat app as become inactive.");
                        //所有Activity都不可见，当做应用推到后台
                        APTrack.saveTrackData(APCore.getContext(),
                                "KASDK_STATUS_DOMAIN_TRACKING", 56005,
                                CoreUtils.buildJson(new String[]{"appid", "channel", "token"},
                                        new Object[]{APCore.getAppID(), APCore.getChannelID(), APCore.getToken()}),
                                System.currentTimeMillis());
                        //设置当前状态为后台
                        isInBackground = true;

                        //记录session end
                        recordSessionEnd();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onApplicationAttachBaseContext(Context base, Application application) {
        LogUtils.i(TAG, "onApplicationAttachBaseContext.");
    }

    /**
     * Returns a new HashMap on each call, with the keys appid, channelid and token.
     */
    private static Map<String, Object> buildBaseParams() {
        Map<String, Object> baseParams = new HashMap<>();

        baseParams.put("appid", APCore.getAppID());
        baseParams.put("channelid", APCore.getAppID());
        baseParams.put("token", APCore.getToken());

        return baseParams;
    }

}
