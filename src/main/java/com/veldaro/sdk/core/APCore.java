/*
 * Initialises the SDK core from a host app. It validates the IDs, calls APTrack.init and
 * APTemp.initialize, and calls an extra module's init if that class is present. It then fetches
 * the remote core config and, once a usable config exists, requests an auth token. Both steps
 * retry through RetryHandler every 15 seconds, with at most 10 attempts each per init. Other named
 * configs use the same handler through sendConfigLoadMsg, with one counter per name. Results are
 * announced by broadcasts whose actions are prefixed with the package name: one when a token
 * arrives, and one per named config load carrying its result. All state is static and shared. init
 * must run first so that getContext and the ID getters return values, and a repeat init within one
 * second is ignored.
 */
package com.veldaro.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.widget.Toast;

import com.veldaro.sdk.core.activity.APCoreDebugActivity;
import com.veldaro.sdk.core.others.SdkVersion;
import com.veldaro.sdk.core.temp.APTemp;
import com.veldaro.sdk.core.track.APTrack;
import com.veldaro.sdk.core.utils.APConfig;
import com.veldaro.sdk.core.utils.ConfigHandler;
import com.veldaro.sdk.core.utils.ConfigLoadListener;
import com.veldaro.sdk.core.utils.CoreConfig;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.DeviceParams;
import com.veldaro.sdk.core.utils.EncryptedPrefs;
import com.veldaro.sdk.core.utils.ApiHandler;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.core.utils.PackageUtils;
import com.veldaro.sdk.core.utils.ReflectUtils;
import com.veldaro.sdk.core.utils.VolleyListener;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class APCore {

    /**
     * Values of Message.what that RetryHandler dispatches on.
     */
    public static final int MSG_RETRY_LOAD_CORE_CONFIG = 0;
    public static final int MSG_RETRY_LOAD_TOKEN = 1;
    public static final int MSG_RETRY_LOAD_OTHER_CONFIG = 2;

    /**
     * Extra keys on the config-load-result broadcast: a boolean outcome and the config name it
     * refers to.
     */
    public static final String KEY_CONFIG_LOAD_RESULT = "configResult";
    public static final String KEY_CONFIG_LOAD_TYPE = "configType";

    private static final String DEBUG_MODE_ID = "DebugMode";
    private static final String DEBUG_MODE_NAME = "DebugMode";
    /**
     * Used both as the notification id and as the PendingIntent request code, so a repeat post
     * replaces the earlier notification.
     */
    private static final int DEBUG_NOTIFICATION_ID = 72938;

    private static final String TOKEN_REQUESTED_ACTION = "com.veldaro.sdk.core.TOKEN_REQUESTED";
    private static final String CONFIG_LOAD_RESULT_ACTION = "com.veldaro.sdk.core.CONFIG_LOAD_RESULT";

    /**
     * Set to the application context by init, or to whatever object setContext receives.
     */
    static Context appContext;
    private static final String TAG = "APCore";

    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * 重试的间隔时间
     */
    private static final int RETRY_DELAY_SECONDS = 15;
    private static String appId;
    private static String channelId;

    /**
     * Action of the token broadcast, built as the package name followed by the fixed suffix. If
     * appContext is still null, the exception is caught and the action begins with the literal
     * text "null".
     */
    static String getTokenAction() {
        String packageName = null;
        try {
            packageName = appContext.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName + TOKEN_REQUESTED_ACTION;
    }

    static String getConfigLoadResultAction() {
        String packageName = null;
        try {
            packageName = appContext.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName + CONFIG_LOAD_RESULT_ACTION;
    }

    private static Activity currentActivity;
    /**
     * Attempt counts for configs loaded through loadConfig, keyed by config name. init clears the
     * whole map, and a successful load removes that name's entry.
     */
    private static Map<String, Integer> retryCounts = new HashMap<>();
    /**
     * 上次初始化时间
     */
    private static long lastInitTime = 0;
    /**
     * Minimum gap, in milliseconds, between two init calls that are actually run.
     */
    private static final int INIT_INTERVAL_MS = 1000;
    private static int coreConfigRetryCount = 0;
    private static int tokenRetryCount = 0;

    private APCore() {
    }

    /**
     * Handler() with no Looper binds to the Looper of the thread that first initialises the APCore
     * class. On a thread without a Looper that constructor throws, and class initialisation fails
     * with it.
     */
    static RetryHandler handler = new RetryHandler();

    /**
     * Defaults to true. A caller passing a non-Activity context to init must call
     * setAutoRequestPermission(false) first, or init throws.
     */
    private static boolean autoRequestPermission = true;

    public static void setAutoRequestPermission(boolean autoRequestPermission) {
        APCore.autoRequestPermission = autoRequestPermission;
    }

    /**
     * If the class name does not resolve, nothing happens. Otherwise its init(Context, String,
     * String) is invoked through ReflectUtils with the same arguments init received.
     */
    private static void initExtra(Context context, String appID,
                                  String channelID) {
        Class<?> cls = ReflectUtils.forName("com.veldaro.sdk.extra.APExtra");
        if (cls != null) {
            Method method = ReflectUtils.getMethod(cls, "init",
                    new Class[]{Context.class, String.class, String.class});
            ReflectUtils.invokeMethod(cls, method, context, appID,
                    channelID);
        }
    }

    /**
     * synchronized, so concurrent calls run one after another and the one-second check sees the
     * earlier call's timestamp.
     */
    public synchronized static void init(Context context, String appID, String channelID) {
        LogUtils.i(TAG, "apCore init...appID:" + appID + ",channelID:" + channelID);
        // Example: with lastInitTime at 10000, a call at 10800 is 800 ms later and is ignored,
        // while a call at 11200 proceeds. The first call compares against 0 and always proceeds. A
        // clock that moved backwards also proceeds. lastInitTime is updated only after validation
        // passes, so a call that threw can be retried at once.
        long currentTime = System.currentTimeMillis();
        //初始化时间间隔超过1s，以当前时间为准，进行初始化，否则忽略
        if (currentTime < lastInitTime || (currentTime - lastInitTime) > INIT_INTERVAL_MS) {
            //对appID等进行校验
            if (appID == null || channelID == null || appID.trim().equals("") || channelID.trim().equals("")) {
                // Values made only of whitespace are rejected as well, because they are trimmed
                // before the comparison.
                throw new RuntimeException("appID and channelID can not be empty, please contact our operation manager to get these values");
            }
            if (context == null) {
                throw new RuntimeException("context MUST NOT be null");
            }
            if (autoRequestPermission) {
                if (!(context instanceof Activity)) {
                    throw new RuntimeException("context must be a instance of Activity if you want to let "
                            + "sdk auto request the required permissions during the initialization process,"
                            + " or you should invoke method:APCore.setAutoRequestPermission(false) to turn "
                            + "off the 'auto request pattern' if you do not have an Activity instance.");
                }
                CoreUtils.requestPermissions((Activity) context, Manifest.permission.READ_PHONE_STATE);
            }

            APCore.appId = appID;
            APCore.channelId = channelID;
            //依次初始化各模块
            APTrack.init(context, appID, channelID);
            APTemp.initialize(context, appID, channelID);
            initExtra(context, appID, channelID);
            //重置标志位，便于重试
            coreConfigRetryCount = 0;
            tokenRetryCount = 0;
            retryCounts.clear();
            //清除待处理的重试消息
            handler.removeMessages(MSG_RETRY_LOAD_CORE_CONFIG);
            // Cancelling retries queued by an earlier init stops them from running beside the new
            // load and using up the counters that were just reset. Pending
            // MSG_RETRY_LOAD_OTHER_CONFIG messages are left in place.
            handler.removeMessages(MSG_RETRY_LOAD_TOKEN);

            //更新上次初始化时间
            lastInitTime = System.currentTimeMillis();

            //设置全局变量并保存appID和channelID
            APCore.appContext = context.getApplicationContext();
            // A non-Activity context leaves any Activity stored by an earlier init in place.
            if (context instanceof Activity) {
                currentActivity = (Activity) context;
            }
            // The IDs are stored through EncryptedPrefs under the keys "appID" and "channelID" on
            // the application context.
            EncryptedPrefs.putEncrypted(appContext, "appID", appID);
            EncryptedPrefs.putEncrypted(appContext, "channelID", channelID);
            DeviceParams
                    .getInstance()
                    .collectParams(
                            !autoRequestPermission);
            // Clearing the token matters because loadToken's after() judges success only by
            // whether the token is non-null. A token left over from an earlier init would look
            // like a fresh success.
            DeviceParams.getInstance().token = null;
            ConfigHandler.clearCache();

            //加载核心配置
            loadCoreConfig();
        } else {
            LogUtils.v(TAG, "ApCore module init frequently in a very short period, ignore ...");
        }
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * Inserts 0 on the first lookup, so a name stays in the map once it has been queried.
     */
    private static int getRetryCount(String configName) {
        Integer count = retryCounts.get(configName);
        if (count == null) {
            retryCounts.put(configName, 0);
            return 0;
        }
        return count;
    }

    private static void incrementRetryCount(String configName) {
        int count = getRetryCount(configName);
        retryCounts.put(configName, count + 1);
    }

    /**
     * Queues a load of the named config onto RetryHandler. Even with a delay of 0 the load runs
     * later on the handler's thread, not inside this call. A delay is given in seconds, so 15
     * becomes 15000 ms.
     */
    public static void sendConfigLoadMsg(String configName,int delaySeconds){
        Message message = new Message();
        message.what = MSG_RETRY_LOAD_OTHER_CONFIG;
        message.obj = configName;
        if (delaySeconds == 0) {
            handler.sendMessage(message);
        } else {
            handler.sendMessageDelayed(message, delaySeconds * 1000);
        }
    }

    /**
     * 加载核心配置
     */
    private static void loadCoreConfig() {
        LogUtils.v(TAG, "load core config from remote...");
        // The counter counts attempts, not failures, because it is incremented before fetching.
        // The first call moves it from 0 to 1, and after ten attempts the check stops any further
        // ones until init resets it.
        if (coreConfigRetryCount >= MAX_RETRY_COUNT) {
            LogUtils.v(TAG, "load core config from remote exceed retry limit, ignore...");
            return;
        }
        coreConfigRetryCount++;
        ConfigHandler.fetchConfig(getContext(),
                CoreConfig.CONFIG_NAME, new ConfigLoadListener() {
                    @Override
                    public void loadConfigSuccess(String configContent) {
                        LogUtils.v(TAG, "load core config success...");
                        notifyLoadFinished();
                    }

                    @Override
                    public void loadConfigFail(String errorMsg) {
                        LogUtils.v(TAG, "load core config failed："
                                + errorMsg);
                        notifyLoadFinished();
                    }

                    @Override
                    public void localConfigUpToDate() {
                        LogUtils.v(TAG, "local core config is up to date...");
                        notifyLoadFinished();
                    }

                    // All three outcomes end here. The decision reads whatever config is stored,
                    // so a failed fetch still moves on to the token when an earlier config is kept
                    // locally.
                    private void notifyLoadFinished() {
                        APConfig config = ConfigHandler.getConfig(getContext(),
                                CoreConfig.CONFIG_NAME);
                        if (config.isNotEmpty()) {
                            loadToken();
                        } else {
                            LogUtils.v(TAG, "core config load failed and no local config found, send retry msg...");
                            // The core config load is retried after 15 × 1000 = 15000 ms, while
                            // attempts remain.
                            handler.sendEmptyMessageDelayed(MSG_RETRY_LOAD_CORE_CONFIG, RETRY_DELAY_SECONDS * 1000);
                        }
                    }
                });
    }

    private static void loadToken() {
        LogUtils.v(TAG, "load token...");
        if (tokenRetryCount >= MAX_RETRY_COUNT) {
            LogUtils.v(TAG, "load token retry count exceeds the limit, ignore...");
            return;
        }
        tokenRetryCount++;
        // The auth endpoint comes from the stored core config, which notifyLoadFinished has
        // already checked is non-empty.
        APConfig coreConfig = ConfigHandler.getConfig(getContext(), CoreConfig.CONFIG_NAME);
        CoreConfig config = new CoreConfig(coreConfig);
        ApiHandler.sendRequest(getContext(), config.getAuthApi(), true, null,
                new VolleyListener<String>() {

                    @Override
                    public void success(String result) {
                        parseTokenResponse(result);
                    }

                    @Override
                    public void error(String code) {
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void before() {
                    }

                    // The retry decision rests on the token field, not on which callback fired. A
                    // response with no readable token leaves it null, as init cleared it, and
                    // schedules another attempt in 15000 ms.
                    @Override
                    public void after() {
                        if (DeviceParams.getInstance().token == null) {
                            LogUtils.v(TAG, "token load failed, send token load retry msg...");
                            handler.sendEmptyMessageDelayed(MSG_RETRY_LOAD_TOKEN, RETRY_DELAY_SECONDS * 1000);
                        } else {
                            LogUtils.v(TAG, "token get, core init success");
                            // Receivers learn that init is complete from this broadcast, whose
                            // action is the package name plus the token suffix.
                            Intent intent = new Intent(getTokenAction());
                            getContext().sendBroadcast(intent);
                            showDebugNotificationIfNeeded();
                        }

                    }
                });
    }

    /**
     * Invalid JSON or a missing "token" key throws a JSONException, which is caught here, and the
     * token stays as it was.
     */
    private static void parseTokenResponse(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String token = json.getString("token");
            DeviceParams.getInstance().token = token;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the debug toast and notification when the device IMEI is on the config's debug list,
     * or when debugging is enabled for every device.
     */
    static void showDebugNotificationIfNeeded() {
        APConfig config = ConfigHandler.getConfig(appContext, CoreConfig.CONFIG_NAME);
        CoreConfig coreConfig = new CoreConfig(config.getConfigObject(), config.getConfigMD5());

        if (coreConfig.isDebugDevice(CoreUtils.getIMEI(getContext())) || coreConfig.isDebugForAll()) {
            LogUtils.i(TAG, "in debug mode, show debug notification");
            Toast.makeText(getContext(), "已经进入测试模式，如果没有看到通知栏的弹窗，请检查应用是否被允许弹出通知", Toast.LENGTH_LONG).show();
            showDebugNotification();
        }
    }

    private static void showDebugNotification() {
        NotificationManager mNotificationManager = (NotificationManager)
                getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists does not add a second one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //通知渠道的id
            String id = DEBUG_MODE_ID;
            //用户可以看到的通知渠道的名字.
            CharSequence name = DEBUG_MODE_NAME;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            //最后在notificationmanager中创建该通知渠道
            mChannel.setSound(null, null);
            mChannel.setVibrationPattern(null);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Notification
        Notification.Builder mBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(getContext(), DEBUG_MODE_ID);
        } else {
            mBuilder = new Notification.Builder(getContext());
        }
        mBuilder.setContentTitle("测试模式")
                .setContentText("点击进入测试模式-" + PackageUtils.getAppLabel(getContext(), getContext().getPackageName()))
                .setSmallIcon(android.R.drawable.ic_menu_info_details);
        // Ongoing and not auto-cancelling, so tapping or swiping does not remove the notification.
        // It stays until code cancels it.
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(false);
        Intent intent = new Intent(getContext(), APCoreDebugActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this request code and replaces
        // its extras, so repeated posts do not pile up intents.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), DEBUG_NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        // Builds the notification and issues it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mNotificationManager.notify(DEBUG_NOTIFICATION_ID, mBuilder.build());
        } else {
            mNotificationManager.notify(DEBUG_NOTIFICATION_ID, mBuilder.getNotification());
        }
    }

    /**
     * Loads one named config with its own attempt counter, and every outcome is broadcast. Nothing
     * here schedules a retry: another attempt happens only when sendConfigLoadMsg is called again.
     * Example: three failures leave the count at 3, and a success then removes the entry so the
     * next load starts again from 0.
     */
    private static void loadConfig(final String configName) {
        LogUtils.v(TAG, "load " + configName + " config from remote...");
        if (getRetryCount(configName) >= MAX_RETRY_COUNT) {
            LogUtils.v(TAG, "load " + configName + " config from remote exceeds limit ,ignore...");
            return;
        }
        incrementRetryCount(configName);
        ConfigHandler.fetchConfig(getContext(),
                configName, new ConfigLoadListener() {
                    @Override
                    public void loadConfigSuccess(String configContent) {
                        sendConfigLoadResult(true);
                    }

                    @Override
                    public void loadConfigFail(String errorMsg) {
                        sendConfigLoadResult(false);
                    }

                    @Override
                    public void localConfigUpToDate() {
                        sendConfigLoadResult(true);
                    }

                    private void sendConfigLoadResult(boolean result) {
                        LogUtils.i(TAG, "send load " + configName + " config result: " + result);
                        if (result) {
                            retryCounts.remove(configName);
                        }
                        Intent intent = new Intent(getConfigLoadResultAction());
                        intent.putExtra(KEY_CONFIG_LOAD_RESULT, result);
                        intent.putExtra(KEY_CONFIG_LOAD_TYPE, configName);
                        getContext().sendBroadcast(intent);
                    }
                });
    }

    public static String getAppID() {
        return appId;
    }

    public static String getChannelID() {
        return channelId;
    }

    /**
     * 优先返回APFuncModule提供的渠道ID，没有时返回初始化时传入的渠道ID
     */
    @Keep
    public static String getChannelID(Context context) {
        // A non-null ID from APFuncModule takes priority. When it returns null, the channel ID
        // stored by init is used.
        String id = APFuncModule.getChannelID(context);
        if (id == null) {
            return getChannelID();
        } else {
            return id;
        }
    }

    public static String getToken() {
        return DeviceParams.getInstance().token;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Stores the object as given, without converting it to the application context as init does.
     */
    @Keep
    public static void setContext(Context context) {
        APCore.appContext = context;
    }

    @Keep
    public static String getSDKVersion() {
        return SdkVersion.version;
    }


    /**
     * Runs each retry on the Looper the handler was bound to, which may not be the thread that
     * called init.
     */
    public static final class RetryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RETRY_LOAD_CORE_CONFIG: {
                    LogUtils.v(TAG, "receive retry load core config msg...");
                    loadCoreConfig();
                    break;
                }
                case MSG_RETRY_LOAD_TOKEN: {
                    loadToken();
                    break;
                }
                case MSG_RETRY_LOAD_OTHER_CONFIG: {
                    // obj is the config name that sendConfigLoadMsg put on the message.
                    loadConfig((String) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
