/*
 * Calls the Unity wrapper's publisher entry points the way the game does and checks what reaches
 * Unity, the SDK log and the screen. Each test sets up its own state: it may edit the server's
 * PubConfig, grant the phone-state permission, init the publisher layer or stop the server.
 * Results are read as UnityPlayer messages under csXxx method names, whose payloads join fields
 * with '#'. redeemFailure clears the earlier messages before each redeem, so the failure it
 * returns belongs to that call.
 */
package com.veldaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.pub.R;
import com.veldaro.sdk.unitywrapper.APSDKUnityWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


/** J7 pub init, J8 IAP list, J9 redeem code, J11 check order, J12 pause/exit game, as the game's C# calls them. */
@RunWith(RobolectricTestRunner.class)
public class PubTest extends GameHarness {

    @Before
    public void sdkLogOn() throws Exception {
        // Switches on the SDK's LogUtils before each test, because several tests wait for or
        // assert SDK log lines.
        LogUtils.logSwitch(true);
    }

    @Test
    public void pubInitLoadsConfigConnectsHuaweiAndFollowsActivityLifecycle() throws Exception {
        initPub();
        // These steps finish asynchronously after init, so the test waits for their log lines
        // instead of asserting at once.
        await("the channel step", () -> logged("channelName: vivo"));
        await("the Huawei login", () -> logged("huawei sdk connect result: 0") && logged("onResult: 0"));

        // Clears the log so the pause and resume checks only see lines written after this point.
        ShadowLog.clear();
        gameController.pause();
        assertTrue(logged("activity pause."));
        gameController.resume();
        assertTrue(logged("activity resume."));
    }

    @Test
    public void channelNameInServerConfigPicksTheVendorSdkToInit() throws Exception {
        editServerConfig("PubConfig", c -> c.getJSONObject("channel_config").put("channel_name", "xiaomi"));
        initPub();
        // Only channel_name was changed, so the Xiaomi init still gets the app ID of the served
        // channel config.
        await("the Xiaomi init", () -> logged("xiaomi sdk init with appID:local-vivo-appid")
                && logged("xiaomi sdk init completed."));
    }

    @Test
    public void iapListIsTheFirstCashiersIapsInCents() throws Exception {
        // The second IAP of the first cashier is set to the price "4.99", which has two decimals,
        // to test the rounding to cents.
        editServerConfig("PubConfig", c -> c.getJSONObject("payment_config").getJSONArray("payment_cashier")
                .getJSONObject(0).getJSONArray("provider_iap").getJSONObject(1).put("provider_iap_price", "4.99"));
        initCore();
        APSDKUnityWrapper.initPub(game, APP_ID, CHANNEL_ID);
        // asked before the PubConfig has arrived: the list waits for it
        APSDKUnityWrapper.loadIAPList(game, 10000);
        JSONArray list = new JSONObject(decode(awaitUnity("csIAPListLoadSuccess"))).getJSONArray("iap_list");

        assertEquals(3, list.length());
        JSONObject first = list.getJSONObject(0);
        assertEquals("coins_small", first.getString("id"));
        assertEquals("vivo_coins_small", first.getString("channelIAPID"));
        assertEquals("金币小包", first.getString("productName"));
        assertEquals(600, first.getInt("price"));
        // "4.99" becomes 4.99 × 100 = 499 cents.
        assertEquals("4.99 to the nearest cent", 499, list.getJSONObject(1).getInt("price"));
        assertEquals(1200, list.getJSONObject(2).getInt("price"));
    }

    @Test
    public void iapListWithoutConfigFailsWith55011AfterTheTimeout() throws Exception {
        // With no init no PubConfig ever comes: nothing is sent at 2000 ms, and the failure
        // arrives only after the 3000 ms timeout.
        APSDKUnityWrapper.loadIAPList(game, 3000);
        idleFor(2000);
        assertTrue(UnityPlayer.messages.isEmpty());
        idleFor(1500);
        assertEquals("55011#获取计费点超时", awaitUnity("csIAPListLoadFailed"));
    }

    @Test
    public void redeemCodeGivesServerDataOnceThenUsedOrUnknownCodesFail59998() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initPub();

        APSDKUnityWrapper.redeemCode(game, "GIFT100");
        // The payload is the code and then the encoded server data, joined by '#'.
        String[] success = awaitUnity("csRedeemCodeSuccess").split("#");
        assertEquals("GIFT100", success[0]);
        JSONObject rewards = new JSONObject(decode(success[1]));
        assertEquals("coins", rewards.getString("reward"));
        assertEquals(100, rewards.getInt("amount"));

        // The server redeems each code once and answers a used code with 409 and an unknown code
        // with 404; the wrapper reports both as 59998.
        assertEquals("GIFT100#59998#服务器返回错误", redeemFailure("GIFT100"));
        assertEquals("NOSUCHCODE#59998#服务器返回错误", redeemFailure("NOSUCHCODE"));
        assertFalse("the progress dialog is closed", latestDialog().isShowing());
    }

    @Test
    public void redeemWithVoucherOffFails55002BeforeAnyPermissionPrompt() throws Exception {
        editServerConfig("PubConfig", c -> c.put("voucher", 0));
        initPub();
        assertEquals("WELCOME#55002#兑换码功能未开启", redeemFailure("WELCOME"));
        // The voucher switch is checked first, so no permission dialog is shown.
        assertTrue(latestDialog() == null || !latestDialog().isShowing());
    }

    @Test
    public void redeemWithoutPhoneStateShowsPermissionDialogAndFails55010() throws Exception {
        initPub();
        // READ_PHONE_STATE was not granted in this test, so the redeem fails with 55010 and shows
        // the permission dialog.
        assertEquals("WELCOME#55010#缺少读取手机状态权限", redeemFailure("WELCOME"));

        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // Clears the activities started so far, so that the next started activity is the one from
        // the grant button.
        shadowOf(app).clearNextStartedActivities();
        dialog.findViewById(R.id.appic_pub_permission_tips_grantBtn).performClick();
        assertFalse(dialog.isShowing());
        // init already asked for the permission once, so the grant button opens the app's settings
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries a package URI, whose scheme-specific part is the app's
        // package name.
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void networkErrorFailsRedeemWith59994AndOrderCheck() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initPub();
        // With the server stopped, every request fails at the network level.
        server.stop();

        assertEquals("GIFT100#59994#网络请求失败", redeemFailure("GIFT100"));
        assertFalse("the progress dialog is closed", latestDialog().isShowing());
        APSDKUnityWrapper.checkOrder(game, "trade-offline");
        // A failed order check sends only the trade number.
        assertEquals("trade-offline", awaitUnity("csOrderCheckFailed"));
    }

    @Test
    public void checkOrderReportsNotCompletedThenCompletedThenAlreadyChecked() throws Exception {
        initPub();
        // The time makes the trade number new on each run.
        String tradeNo = "trade-" + System.currentTimeMillis();
        payUnpaidThenReportFailed(tradeNo);

        APSDKUnityWrapper.checkOrder(game, tradeNo);
        // Traced through the server: the trade starts at status 0, not completed; markPaid sets it
        // to 1, completed, and that check moves it to 2, so a third check reports it as already
        // checked.
        assertEquals(tradeNo, awaitUnity("csOrderNotCompleted"));
        server.markPaid(tradeNo);
        APSDKUnityWrapper.checkOrder(game, tradeNo);
        assertEquals(tradeNo, awaitUnity("csOrderCompleted"));
        APSDKUnityWrapper.checkOrder(game, tradeNo);
        assertEquals(tradeNo, awaitUnity("csOrderHasAlreadyCheckedBefore"));
    }

    @Test
    public void pauseAndExitGameRunTheBaiduFlowThenFinishTheGame() throws Exception {
        APSDKUnityWrapper.pauseGame(game);
        idle();
        assertTrue(logged("baidu sdk pause invoke complete"));

        APSDKUnityWrapper.exitGame(game);
        // exitGame returns before the game finishes; idle() runs the pending looper tasks, which
        // bring Baidu's exit callback.
        assertFalse("the game waits for Baidu's exit callback", game.isFinishing());
        idle();
        assertTrue(logged("baidu sdk exit invoke complete"));
        assertTrue(game.isFinishing());
    }

    /** The wrapper's redeemCode payload of its failure. */
    private String redeemFailure(String code) throws Exception {
        // Drops the earlier messages so the awaited failure comes from this call only.
        UnityPlayer.messages.clear();
        APSDKUnityWrapper.redeemCode(game, code);
        return awaitUnity("csRedeemCodeFailed");
    }

}
