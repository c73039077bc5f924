/*
 * Runs under Robolectric against the application that the test manifest creates. The first test
 * checks what start-up registers and initializes, then stores appID, channelID and a
 * TrackingConfig, clears the config cache, reruns onCreate and expects Countly.a().b() to become
 * true. The other tests build the launcher activity and check which activity it starts and its
 * requested orientation. They then edit the package meta-data to check the fallback to the Unity
 * activity and the two failure messages.
 */
package com.veldaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;
import com.veldaro.sdk.core.receiver.DebugReceiver;
import com.veldaro.sdk.core.track.crash.ly.count.android.sdk.Countly;
import com.veldaro.sdk.core.utils.ConfigHandler;
import com.veldaro.sdk.core.utils.EncryptedPrefs;
import com.veldaro.sdk.pub.activity.AppicPayLauncherActivity;
import com.veldaro.sdk.unitywrapper.APUnityApplication;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * J1 app start (the Application the host creates from the manifest) and J2 the launcher trampoline.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Robolectric creates this application from the test manifest before each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applicationCreateReachesTheModulesAndStartsCrashReportingFromStoredConfig() throws Exception {
        assertTrue(app instanceof APUnityApplication);
        assertEquals("vivo_5a1b2c3d", VivoUnionSDK.initialisedAppID);
        boolean debugReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // ORs over every registered receiver, so the test passes when any one DebugReceiver is
            // filtered on the package name action.
            debugReceiver |= wrapper.broadcastReceiver instanceof DebugReceiver
                    && wrapper.intentFilter.hasAction(app.getPackageName());
        }
        assertTrue(debugReceiver);
        assertFalse("no TrackingConfig stored yet", Countly.a().b());

        // a later start, after an earlier init stored its appID, channelID and TrackingConfig
        EncryptedPrefs.putEncrypted(app, "appID", "yo_app_1001");
        EncryptedPrefs.putEncrypted(app, "channelID", "vivo_channel");
        ConfigHandler.saveConfig(app, "TrackingConfig",
                new JSONObject("{\"tracking\":1,\"tracking_bug\":1,\"tracking_bug_server\":\"http://127.0.0.1/\"}"), "md5-1");
        // Cleared so that the second onCreate does not reuse whatever ConfigHandler cached during
        // the first start.
        ConfigHandler.clearCache();
        // Calling onCreate again stands in for a later start in the same process, now with stored
        // values present.
        app.onCreate();
        assertTrue(Countly.a().b());
    }

    @Test
    public void launcherStartsTheGameWithItsOrientationAndFinishes() {
        Activity launcher = Robolectric.buildActivity(AppicPayLauncherActivity.class).setup().get();
        // Idling the main looper runs any posted work before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launcherFallsBackToUnityOrFailsWhenTheLauncherIsMissing() throws Exception {
        Bundle metaData = metaData();
        // Names a class that does not exist; with the Unity flag not set to false, the launcher
        // falls back to UnityPlayerActivity.
        metaData.putString("veldaro_game_launcher", "com.lorretix.yo.vivo.MissingActivity");
        Robolectric.buildActivity(AppicPayLauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the Unity fallback turned off, the same missing class must now make setup fail.
        metaData.putBoolean("veldaro_game_is_unity", false);
        assertLaunchFails("didn't find your game's launcher activity");

        // Removing all meta-data exercises the case where no launcher is configured at all.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertLaunchFails("you must set your game's launcher activity");
    }

    private Bundle metaData() throws Exception {
        // Returns the live meta-data bundle, so the caller's edits affect the next activity build.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private void assertLaunchFails(String message) {
        try {
            Robolectric.buildActivity(AppicPayLauncherActivity.class).setup();
            // fail throws AssertionError, which is not a RuntimeException, so the catch below
            // cannot hide a launch that succeeded.
            fail("the launcher started without a game activity");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
