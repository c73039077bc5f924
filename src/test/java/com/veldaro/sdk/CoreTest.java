/*
 * Robolectric tests that drive the SDK core through the Unity wrapper against the local ApiServer
 * that GameHarness starts before each test. Each test changes what the server serves, runs init,
 * then pumps the main looper with await and idleFor until real requests have answered. The tests
 * cover the encrypted config store, the token retry once the server is back, gzip truncation, the
 * debug-mode notification and its screens, and the debug broadcast receiver's config overlay and
 * log switch. They depend on GameHarness clearing the SDK's static module instances and init times
 * first, so that each test's init is not treated as a repeat.
 */
package com.veldaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.R;
import com.veldaro.sdk.core.activity.APCoreDebugActivity;
import com.veldaro.sdk.core.utils.APConfig;
import com.veldaro.sdk.core.utils.ConfigHandler;
import com.veldaro.sdk.core.utils.GzipUtils;
import com.veldaro.sdk.pub.activity.APPubDebugActivity;
import com.veldaro.sdk.unitywrapper.APSDKUnityWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import apiserver.ApiServer;

/** J3 core init, J4 debug mode, J5 debug broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest extends GameHarness {

    @Test
    public void coreInitStoresFetchedConfigEncryptedAndStartsEveryModule() throws Exception {
        // Only the served copy gets the marker, so it tells the freshly fetched CoreConfig apart
        // from the copy pointSdkAtServer stored before init.
        editServerConfig("CoreConfig", c -> c.put("core_marker", "fresh"));
        final AtomicInteger tokenBroadcasts = new AtomicInteger();
        // The action is the package name with the SDK's action string appended and no separator
        // between them; the count is checked to be exactly one.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokenBroadcasts.incrementAndGet();
            }
        }, new IntentFilter(app.getPackageName() + "com.veldaro.sdk.core.TOKEN_REQUESTED"));

        APSDKUnityWrapper.init(game, APP_ID, CHANNEL_ID);
        // initPub registers the pub module, so PubConfig is among the module configs awaited
        // below.
        APSDKUnityWrapper.initPub(game, APP_ID, CHANNEL_ID);
        // Both parts must hold in the same round, so a second token broadcast would keep the
        // condition false until the 15 s timeout fails the test.
        await("the token broadcast", () -> APCore.getToken() != null && tokenBroadcasts.get() == 1);

        // the server's new CoreConfig is stored, encrypted
        String raw = app.getSharedPreferences("veldaro_sdk", Context.MODE_PRIVATE)
                .getString(APP_ID + "-" + CHANNEL_ID + "-CoreConfig", null);
        // The key is appID, channelID and type joined by dashes, here
        // "yo_app_1001-vivo_channel-CoreConfig".
        assertNotNull(raw);
        // The stored string must not show the plain JSON, neither the marker nor a leading brace.
        assertFalse(raw, raw.contains("core_marker") || raw.trim().startsWith("{"));
        // Without clearing, getConfig could return the in-memory copy and the check would never
        // read or decrypt what is in the preferences.
        ConfigHandler.clearCache();
        APConfig stored = ConfigHandler.getConfig(app, "CoreConfig");
        assertEquals("fresh", stored.getConfigObject().optString("core_marker"));
        assertEquals(server.configMd5("CoreConfig"), stored.getConfigMD5());

        // every module loads its own config once the token is out
        await("the module configs", () -> ConfigHandler.getConfig(app, "TrackingConfig").isNotEmpty()
                && ConfigHandler.getConfig(app, "TempConfig").isNotEmpty()
                && ConfigHandler.getConfig(app, "PubConfig").isNotEmpty());
        // APTrack's stuffAfterConfigFetched schedules the report: the init record reaches the server
        idleFor(10000);
        // Scans every tracking record the server received for one whose code field is "56003".
        await("the reported init tracking", () -> {
            for (JSONObject tracking : server.trackings()) {
                if ("56003".equals(tracking.optString("code"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void upToDateCoreConfigKeepsTheStoredCopy() throws Exception {
        // The local copy carries the server's MD5 plus an extra field, so it can only survive if
        // init compares MD5s and skips the download when they match.
        JSONObject local = server.config("CoreConfig").put("local_marker", "kept");
        ConfigHandler.saveConfig(app, "CoreConfig", local, server.configMd5("CoreConfig"));
        initCore();
        ConfigHandler.clearCache();
        APConfig stored = ConfigHandler.getConfig(app, "CoreConfig");
        // If init had replaced the copy with the server's, local_marker would be empty here.
        assertEquals("kept", stored.getConfigObject().optString("local_marker"));
        assertEquals(server.configMd5("CoreConfig"), stored.getConfigMD5());
    }

    @Test
    public void initRejectsEmptyAppIdAndRetriesTheTokenAfterAFailure() throws Exception {
        // The empty appID must throw before anything else runs, and the message must name appID.
        try {
            APCore.init(game, "", CHANNEL_ID);
            fail("empty appID accepted");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("appID"));
        }

        // the rejected init is not counted as the last one: the corrected call runs at once
        int port = URI.create(server.baseUrl()).getPort();
        // The port is read before stopping so the restarted server listens where the SDK already
        // sends its requests.
        server.stop();
        APSDKUnityWrapper.init(game, APP_ID, CHANNEL_ID);
        // About 1 s of real time, 50 rounds of looper idle and 20 ms sleep, for the refused
        // connections to come back as failures.
        for (int i = 0; i < 50; i++) { // config and token requests fail at once
            idle();
            Thread.sleep(20);
        }
        assertNull(APCore.getToken());

        // Restarting on the same port lets the SDK's next attempt succeed without a new init.
        server = ApiServer.start(port);
        // Moves the looper clock 15 s ahead so any delayed token retry is due before waiting for
        // it.
        idleFor(15000);
        await("the token after the retry", () -> APCore.getToken() != null);
    }

    @Test
    public void truncatedGzipAnswerIsAnErrorAndNotAShorterAnswer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write("{\"code\":200,\"config_md5\":\"0123456789abcdef\"}".getBytes(StandardCharsets.UTF_8));
        gzip.close();
        byte[] whole = bytes.toByteArray();
        // The complete stream inflates to the whole JSON text, ending in the MD5's last
        // characters.
        assertTrue(new String(GzipUtils.gzipDecompress(whole), StandardCharsets.UTF_8).endsWith("cdef\"}"));
        try {
            // A gzip stream ends with an 8-byte CRC and length trailer, so dropping 12 bytes
            // removes that trailer and 4 bytes of deflate data; the call must throw IOException
            // rather than return what it inflated.
            GzipUtils.gzipDecompress(Arrays.copyOf(whole, whole.length - 12));
            fail("a truncated answer was decompressed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void debugModeForAllShowsNotificationOpeningDebugScreens() throws Exception {
        // debug_mode 1 with no debug_devices list turns debug mode on for any device.
        editServerConfig("CoreConfig", c -> c.put("debug_mode", 1));
        initCore();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("测试模式"));

        List<Notification> notifications = notifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification's content PendingIntent must open APCoreDebugActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(APCoreDebugActivity.class.getName(), open.getComponent().getClassName());

        // Tracked so that closeGame closes this activity too.
        APCoreDebugActivity debug = track(Robolectric.buildActivity(APCoreDebugActivity.class, open).setup()).get();
        // The screen's root layout holds the info text as child 0 and the button to the pub debug
        // screen as child 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0);
        String info = ((TextView) layout.getChildAt(0)).getText().toString();
        for (String shown : new String[]{APCore.getSDKVersion(), APP_ID, CHANNEL_ID, APCore.getToken()}) {
            assertTrue(info, info.contains(shown));
        }
        layout.getChildAt(1).performClick();
        assertEquals(APPubDebugActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugModeForListedDeviceOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // This device ID is not the one listed in debug_devices, so no notification is expected.
        shadowOf(telephony).setDeviceId("860000000000002");
        editServerConfig("CoreConfig", c -> c.put("debug_mode", 1)
                .put("debug_devices", new JSONArray().put("860000000000001")));
        initCore();
        assertTrue(notifications().isEmpty());

        shadowOf(telephony).setDeviceId("860000000000001");
        // Without the pause this second init would be ignored and the test would fail for that
        // reason alone.
        Thread.sleep(1100); // APCore ignores an init within 1 s of the last one
        initCore();
        assertEquals(1, notifications().size());
    }

    @Test
    public void debugBroadcastShowsConfigWindowAndSwitchesLog() throws Exception {
        // Without overlay permission the receiver must send the user to the overlay permission
        // settings instead of adding a window.
        ShadowSettings.setCanDrawOverlays(false);
        broadcast("display://CoreConfig");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(configWindow());

        ShadowSettings.setCanDrawOverlays(true);
        broadcast("display://CoreConfig");
        View window = configWindow();
        // The window shows exactly the stored config's toString, and the same text is later
        // expected on the clipboard.
        String stored = ConfigHandler.getConfig(app, "CoreConfig").toString();
        assertEquals("CoreConfig", text(window, R.id.ap_sdk_titleView));
        assertEquals(stored, text(window, R.id.ap_sdk_textView));
        // The JSON button copies the text, starts an ACTION_VIEW activity and removes the window.
        window.findViewById(R.id.ap_sdk_jsonBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(stored, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(configWindow());

        // An unknown config type still opens the window, showing a message that contains the type
        // name.
        broadcast("display://NoSuchConfig");
        window = configWindow();
        assertEquals("没找到<NoSuchConfig>对应的config文件", text(window, R.id.ap_sdk_textView));
        window.findViewById(R.id.ap_sdk_closeBtn).performClick();
        assertNull(configWindow());

        broadcast("log://true");
        assertTrue(sdkLogsWhileInBackground());
        broadcast("log://false");
        assertFalse(sdkLogsWhileInBackground());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Sends the debug broadcast, spaced out from the last one (DebugReceiver drops those within 500 ms). */
    private void broadcast(String data) throws Exception {
        Thread.sleep(600);
        // The intent's action is the package name, and its data URI carries the command, with
        // scheme display or log.
        app.sendBroadcast(new Intent(app.getPackageName(), Uri.parse(data)));
        // Idling runs the receiver on the main looper before the caller asserts.
        idle();
    }

    /** The overlay DebugReceiver added, or null. */
    private View configWindow() {
        // The shadow window manager lists every view added, overlays included.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // The config window is told apart from other windows by its text view.
            if (view.findViewById(R.id.ap_sdk_textView) != null) {
                return view;
            }
        }
        return null;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    /** Sends the game to the background until the tracker's check runs and back; whether it logged. */
    private boolean sdkLogsWhileInBackground() {
        // Cleared first so only lines logged during this round count.
        ShadowLog.clear();
        gameController.pause();
        // 5100 ms of looper time is enough for a check due 5 s after the pause to run before the
        // game resumes.
        idleFor(5100);
        gameController.resume();
        idle();
        // Only the tracker invoker's tag counts, so logs from other parts of the SDK do not affect
        // the result.
        return !ShadowLog.getLogsForTag("TrackAPApplicationInvoker").isEmpty();
    }
}
