/*
 * Acts as a short-lived trampoline that resolves the game's real launcher activity from
 * application meta-data, checks that the class loads, copies that activity's manifest orientation
 * onto itself, then starts it and finishes. When SdkClassProbe reports the DKPlatform SDK, the
 * real launcher is started only from the DKPlatform init callback; otherwise it is started at
 * once. findLauncherActivityClass is not cached: onCreate, setOrientationFromManifest and
 * startLauncherActivity each call it, and each call re-reads the meta-data. If the configured
 * class does not load and the app is flagged as Unity, a UnityPlayerActivity registered in the
 * manifest is used instead.
 */
package com.veldaro.sdk.pub.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.pub.utils.SdkClassProbe;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;

import org.json.JSONObject;

public class AppicPayLauncherActivity extends Activity {
    private static final String TAG = "AppicPayLauncherActivity";
    /**
     * Meta-data key under the application tag; its string value is the fully qualified class name
     * of the game's real launcher activity.
     */
    private static final String LAUNCHER_KEY = "veldaro_game_launcher";
    /**
     * Boolean meta-data flag; when it is absent, getBoolean yields false and the app is treated as
     * not Unity.
     */
    private static final String UNITY_KEY = "veldaro_game_is_unity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty TextView gives this briefly shown activity a blank screen.
        setContentView(new TextView(this));
        LogUtils.i(TAG, "veldaro launcher activity start...");

        // The application context is stored rather than this activity, so APCore.getContext()
        // still refers to a live context inside the init callback after finish().
        APCore.setContext(this.getApplicationContext());

        // Resolved once here and captured by the anonymous callback below, which is why it is
        // final.
        final String launcherClass = findLauncherActivityClass();

        // throws exception if the launcher activity is not set in the meta-data
        if (launcherClass == null) {
            throw new RuntimeException(
                    "you must set your game's launcher activity in AndroidManifest.xml file under the Application tag, read the guide document for more details");
        }

        // throws exception if the launcher activity class does not exist
        try {
            // findLauncherActivityClass returns the configured name even when it fails to load in
            // a non-Unity app, so this check turns that case into a fatal error before anything is
            // started.
            Class.forName(launcherClass);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(
                    "didn't find your game's launcher activity that you set in the AndroidManifest.xml file, please correct this and try again.");
        }

        // Runs before any launch, so this activity already requests the same orientation as the
        // activity started after it.
        setOrientationFromManifest();

        if (SdkClassProbe.isDuokuSdkPresent()) {
            LogUtils.i(TAG, "has baidu sdk, do init with baidu sdk...");
            try {
                // The second argument is true when CoreUtils does not report this activity as
                // portrait, and it is evaluated after setOrientationFromManifest has run.
                DKPlatform.getInstance().init(this, !CoreUtils.isActivityPortrait(this),
                        DKPlatformSettings.SdkMode.SDK_PAY, new IDKSDKCallBack() {
                            @Override
                            public void onResponse(String response) {
                                // From here on, the real launcher is started whatever init
                                // reports; parsing the response only decides what gets logged.
                                LogUtils.i(TAG, "baidu sdk init finish with result: " + response);


                                try {
                                    JSONObject result = new JSONObject(response);
                                    int code = result.getInt("function_code");
                                    // function_code 5001 is logged as success; any other code, a
                                    // missing key or a non-JSON response is logged as failure.
                                    if (code == 5001) {
                                        LogUtils.i(TAG, "baidu sdk init success.");
                                    } else {
                                        LogUtils.i(TAG, "baidu sdk init failed.");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.i(TAG, "baidu sdk init failed with error: " + e.getMessage());
                                }

                                LogUtils.i(TAG, "baidu sdk exist, so before finish this activity, stop its some kind of stupid services before finish this activity");
                                // Uses the application context stored in onCreate, because this
                                // activity is finished two lines later.
                                DKPlatform.getInstance().pauseBaiduMobileStatistic(APCore.getContext());

                                startLauncherActivity(launcherClass);
                                finish();
                            }
                        });
            } catch (Exception e) {
                // An exception from init is only printed, so on this path neither
                // startLauncherActivity nor finish runs.
                e.printStackTrace();
            }
        } else {
            // Without DKPlatform there is nothing to wait for, so the launch and finish happen
            // inside onCreate.
            startLauncherActivity(launcherClass);
            finish();
        }

        // Runs right after init returns, independent of the callback, so the statistics pause is
        // requested both here and again inside onResponse.
        if (SdkClassProbe.isDuokuSdkPresent()) {
            LogUtils.i(TAG, "baidu sdk exist, so before finish this activity, stop its some kind of stupid services, or else it will crash");
            DKPlatform.getInstance().pauseBaiduMobileStatistic(APCore.getContext());
        }
    }

    /**
     * Finds the manifest entry whose name exactly equals the resolved launcher class and applies
     * its screenOrientation to this activity; with no match the orientation is left unchanged, and
     * any exception is only printed.
     */
    private void setOrientationFromManifest() {
        LogUtils.i(TAG, "set orientation to match the realy game's launcher activity's");
        try {
            ActivityInfo[] activities = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo activity : activities) {
                    // findLauncherActivityClass is called again on every iteration, re-reading
                    // meta-data each time.
                    if (activity.name.equals(findLauncherActivityClass())) {
                        LogUtils.i(TAG, "find real launcher activity in manifes, orientation is: " + activity.screenOrientation);
                        setRequestedOrientation(activity.screenOrientation);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure, whether the class does not load or startActivity throws because the activity is
     * not registered in the manifest, is rethrown as a RuntimeException that crashes the launch.
     */
    private void startLauncherActivity(String launcherClass) {
        try {
            startActivity(new Intent(this, Class.forName(launcherClass))); //to start the Activity in AndroidManifest


        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(
                    "game's launcher activity: " + findLauncherActivityClass() + ", do not be registerd in AndroidManifest.xml file");
        }
        // Logged only after startActivity has returned without throwing.
        LogUtils.i(TAG, "start activity: " + launcherClass);

    }

    /**
     * Reads UNITY_KEY from application meta-data; missing package info or missing meta-data both
     * yield false.
     */
    private boolean isUnityProject() {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA); //read metadata
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo != null && appInfo.metaData != null) {
            boolean isUnity = appInfo.metaData.getBoolean(UNITY_KEY);
            LogUtils.i(TAG, "isUnity: " + isUnity);
            return isUnity;
        } else {
            return false;
        }
    }

    /**
     * Returns null when application meta-data is unavailable or holds no LAUNCHER_KEY. Otherwise
     * it returns the LAUNCHER_KEY value, replaced by a Unity activity when that class does not
     * load and the app is flagged as Unity.
     */
    private String findLauncherActivityClass() {
        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA); //read metadata
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo != null && appInfo.metaData != null) {
            String launcherClass = appInfo.metaData.getString(LAUNCHER_KEY);
            if (launcherClass == null) {
                return null;
            }

            boolean launcherClassExist = true;
            try {
                // Loading the class is the existence test; a ClassNotFoundException marks the
                // configured name as missing.
                Class.forName(launcherClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                launcherClassExist = false;
            }

            // if the configured launcher class does not exist, try to fall back to the unity player activity
            if (!launcherClassExist) {
                LogUtils.i(TAG, "the activity set in meta: " + LAUNCHER_KEY + ", do not exist in apk");

                //如果是unity支持的类，强制使用UnityPlayerActivity启动

                if (isUnityProject()) {
                    LogUtils.i(TAG, "this is an unity project, trying to check if UnityPlayerActivity exist, if does, use this activity as the real launcher activity");
                    boolean unityActivityExist = true;
                    // The standard Unity activity name is tried first.
                    String unityActivityClass = "com.unity3d.player.UnityPlayerActivity";
                    try {
                        Class.forName(unityActivityClass);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        unityActivityExist = false;
                    }

                    // When the standard class does not load or is not registered, the manifest is
                    // scanned and the first activity whose name contains "UnityPlayerActivity" is
                    // taken, for example a subclass named com.example.MyUnityPlayerActivity.
                    if (!unityActivityExist || !hasActivityInManifest(unityActivityClass)) {
                        LogUtils.i(TAG, "activity: " + unityActivityClass + " do not exist, trying to list activities in manifest to find the activity that contain 'UnityPlayerActivity'");
                        try {
                            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                            for (ActivityInfo activityInfo : packageInfo.activities) {
                                if (activityInfo.name.contains("UnityPlayerActivity")) {
                                    unityActivityClass = activityInfo.name;
                                    // After the scan, unityActivityExist means the name was found
                                    // in the manifest, not that the class was loaded.
                                    unityActivityExist = true;

                                    LogUtils.i(TAG, "find an activity which its name containe the specific char sequence:'UnityPlayerActivity'\uff1a" + unityActivityClass);
                                    break;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            unityActivityExist = false;
                        }

                    }

                    // The candidate is accepted only if it is also registered in the manifest;
                    // otherwise the original launcherClass is returned.
                    if (unityActivityExist && hasActivityInManifest(unityActivityClass)) {
                        LogUtils.i(TAG, "unity activity class: " + unityActivityClass + ", do exist. use it as the real launcher activity");
                        return unityActivityClass;
                    }

                    LogUtils.i(TAG, "unity activity class: " + unityActivityClass + ", do not exist either, something went wrong. check it");
                } else {
                    LogUtils.i(TAG, "not an unity project");
                }
            }

            return launcherClass;
        } else {
            return null;
        }
    }

    /**
     * Exact-name search of the manifest's activities; a failed package lookup yields false.
     */
    private boolean hasActivityInManifest(String activityName) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (activityInfo.name.equals(activityName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
