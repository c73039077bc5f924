package com.veldaro.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.temp.APTemp;
import com.veldaro.sdk.core.track.APTrack;
import com.veldaro.sdk.core.utils.ConfigHandler;
import com.veldaro.sdk.core.utils.EncryptedPrefs;
import com.veldaro.sdk.pub.APPub;
import com.veldaro.sdk.pub.R;
import com.veldaro.sdk.pub.activity.AppicPayActivity;
import com.veldaro.sdk.pub.activity.AppicPayLauncherActivity;
import com.veldaro.sdk.pub.utils.PubConfig;
import com.veldaro.sdk.unitywrapper.APSDKUnityWrapper;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Boots the game as its host does, against the API server replacement on this machine: the server's
 * CoreConfig is stored through the SDK's own storage under the appID and channelID init gets, then
 * the launcher starts the game's activity.
 */
public abstract class GameHarness {

    protected static final String APP_ID = "yo_app_1001";
    protected static final String CHANNEL_ID = "vivo_channel";

    protected ApiServer server;
    protected Application app;
    protected ActivityController<UnityPlayerActivity> gameController;
    protected Activity game;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void bootGame() throws Exception {
        forgetModules();
        UnityPlayer.messages.clear();
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        pointSdkAtServer();
        ActivityController<AppicPayLauncherActivity> launcher = track(Robolectric.buildActivity(AppicPayLauncherActivity.class).setup());
        Intent started = awaitStartedActivity(UnityPlayerActivity.class);
        launcher.close(); // finished once the game is started
        gameController = track(Robolectric.buildActivity(UnityPlayerActivity.class, started).setup());
        game = gameController.get();
    }

    /**
     * Robolectric gives each test a new Application while the SDK's statics live on: forget the
     * modules registered on the last one and the last init time, as in a fresh game process.
     */
    private static void forgetModules() throws Exception {
        for (Class<?> module : new Class<?>[]{APTrack.class, APTemp.class, APPub.class}) {
            setStatic(module, "instance", null);
        }
        setStatic(APCore.class, "lastInitTime", 0L);
        setStatic(APTrack.class, "lastInitMillis", 0L);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stores the server's CoreConfig where init will look for it: the setting that points the SDK here. */
    protected void pointSdkAtServer() {
        EncryptedPrefs.putEncrypted(app, "appID", APP_ID);
        EncryptedPrefs.putEncrypted(app, "channelID", CHANNEL_ID);
        ConfigHandler.clearCache();
        ConfigHandler.saveConfig(app, "CoreConfig", server.config("CoreConfig"), server.configMd5("CoreConfig"));
    }

    @After
    public void closeGame() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).close();
        }
        idle();
        server.stop();
    }

    protected <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock keeping pace, while real requests are in flight, until the condition holds. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            idleFor(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The next intent started for this activity, passing over others (such as init's permission request). */
    protected Intent awaitStartedActivity(final Class<? extends Activity> activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(activity.getSimpleName(), () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(activity.getName()));
        return started[0];
    }

    /** The payload of the first Unity message to this method, waiting for it to arrive. */
    protected static String awaitUnity(final String method) throws Exception {
        final String[] payload = new String[1];
        await(method, () -> {
            synchronized (UnityPlayer.messages) {
                for (String[] message : UnityPlayer.messages) {
                    if (message[1].equals(method)) {
                        payload[0] = message[2];
                        return true;
                    }
                }
            }
            return false;
        });
        return payload[0];
    }

    /** APSDKUnityWrapper.init, as the game's C# calls it, until the core has its token. */
    protected void initCore() throws Exception {
        APSDKUnityWrapper.init(game, APP_ID, CHANNEL_ID);
        await("the token", () -> APCore.getToken() != null);
    }

    /** initCore, then APSDKUnityWrapper.initPub until the PubConfig is stored. */
    protected void initPub() throws Exception {
        initCore();
        APSDKUnityWrapper.initPub(game, APP_ID, CHANNEL_ID);
        await("the PubConfig", () -> PubConfig.getInstance(app).isNotEmpty());
    }

    /** The server's config of this type, changed by the given edit, served from now on. */
    protected void editServerConfig(String configType, JsonEdit edit) throws Exception {
        JSONObject config = server.config(configType);
        edit.apply(config);
        server.putConfig(configType, config);
    }

    protected interface JsonEdit {
        void apply(JSONObject config) throws Exception;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static Dialog awaitCashierDialog() throws Exception {
        await("the cashier dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.appic_pay_dialog_methodLayout) != null);
        return latestDialog();
    }

    /** A showing order check dialog other than the given one, advancing the 1.5 s check delays. */
    protected static Dialog awaitCheckDialog(final Dialog previous) throws Exception {
        await("the order check dialog", () -> {
            idleFor(1600);
            Dialog dialog = latestDialog();
            return dialog != previous && dialog.isShowing() && dialog.findViewById(R.id.appic_pay_check_failedBtn) != null;
        });
        return latestDialog();
    }

    /** The game pays through the first cashier, comes back unpaid and picks "failed" in the check dialog. */
    protected void payUnpaidThenReportFailed(String tradeNo) throws Exception {
        APSDKUnityWrapper.pay(game, tradeNo, "coins_small");
        ((ViewGroup) awaitCashierDialog().findViewById(R.id.appic_pay_dialog_methodLayout)).getChildAt(0).performClick();
        track(Robolectric.buildActivity(AppicPayActivity.class, awaitStartedActivity(AppicPayActivity.class)).setup());
        gameController.pause().resume(); // back in the game after the pay screen: the SDK checks the order
        awaitCheckDialog(null).findViewById(R.id.appic_pay_check_failedBtn).performClick();
        awaitUnity("csPayFailed");
    }

    /** Whether the SDK logged a line holding this text (its log switched on). */
    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A Base64 payload of the wrapper's, as the C# side decodes it. */
    protected static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
