/*
 * Robolectric tests of a purchase: the game calls pay through the wrapper or APPay, picks a
 * cashier, the pay activity runs, and returning to the game starts order checks that end in the
 * check dialog or a result. Order checks are counted from the SDK's APPay log lines, so the log is
 * switched on before each test. Results are read from UnityPlayer.messages, whose payloads are
 * "#"-separated, and the server's markPaid changes an order's state between checks. The refusal
 * test also shows which error code each failing case returns.
 */
package com.veldaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.pub.APPay;
import com.veldaro.sdk.pub.R;
import com.veldaro.sdk.pub.activity.AppicPayActivity;
import com.veldaro.sdk.pub.listener.APPayListener;
import com.veldaro.sdk.pub.utils.PubConfig;
import com.veldaro.sdk.pub.utils.SdkAvailability;
import com.veldaro.sdk.unitywrapper.APSDKUnityWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J10: a purchase through the cashier dialog, the pay screen and the order checks, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends GameHarness {

    /** The SDK's log on, as the debug broadcast log://true turns it on: it logs each order check. */
    @Before
    public void showSdkLog() {
        // Without it the SDK writes no log lines, and orderChecks and logged would always find
        // nothing.
        LogUtils.logSwitch(true);
    }

    @Test
    public void unpaidOrderIsCheckedFiveTimesThenRecheckOrFailedFromTheCheckDialog() throws Exception {
        initPub();
        String tradeNo = "trade-unpaid";
        APSDKUnityWrapper.pay(game, tradeNo, "coins_small");
        Dialog cashiers = awaitCashierDialog();
        ViewGroup methods = (ViewGroup) cashiers.findViewById(R.id.appic_pay_dialog_methodLayout);
        // The default PubConfig offers four cashiers; the first is chosen below.
        assertEquals(4, methods.getChildCount());
        methods.getChildAt(0).performClick();

        Intent started = awaitStartedActivity(AppicPayActivity.class);
        // Choosing child 0 must pass the first cashier's provider as the pay method extra.
        assertEquals("vivo", started.getStringExtra(AppicPayActivity.EXTRA_PAY_METHOD));
        ActivityController<AppicPayActivity> payScreen = track(Robolectric.buildActivity(AppicPayActivity.class, started).setup());
        idle();
        assertTrue("the pay screen closes on vivo's unpaid answer", payScreen.get().isFinishing());

        // Pausing and resuming the game stands for coming back from the pay screen, which starts
        // the order checks.
        gameController.pause().resume();
        Dialog check = awaitCheckDialog(null);
        // The first round checks the order five times before the dialog appears.
        assertEquals(5, orderChecks());
        // The phone field shows the payment contact info from the stored PubConfig.
        assertEquals(PubConfig.getInstance(app).getPaymentContactInfo(),
                ((TextView) check.findViewById(R.id.appic_pay_check_phoneView)).getText().toString());

        // Recheck runs another round of five checks, 5 + 5 = 10, and only the failed button may
        // report failure.
        check.findViewById(R.id.appic_pay_check_recheckBtn).performClick();
        Dialog again = awaitCheckDialog(check);
        assertEquals(10, orderChecks());
        assertTrue(payResults("csPayFailed", tradeNo).isEmpty());

        again.findViewById(R.id.appic_pay_check_failedBtn).performClick();
        // Index 2 of the split payload is the error code.
        assertEquals("55009", awaitPayResult("csPayFailed", tradeNo)[2]);

        // the order is settled: returning to the game again checks nothing
        gameController.pause().resume();
        // Ten seconds of looper time gives any delayed check a chance to run; the count must stay
        // at 10.
        idleFor(10000);
        assertEquals(10, orderChecks());
        assertFalse(latestDialog().isShowing());
        // Exactly one failure report for this trade, so the second return did not report again.
        assertEquals(1, payResults("csPayFailed", tradeNo).size());
    }

    @Test
    public void gameDestroyedWhileARecheckWaitsEndsTheCheckWithoutACrash() throws Exception {
        initPub();
        payWithCashier("t-destroyed", "coins_small", 0);
        track(Robolectric.buildActivity(AppicPayActivity.class, awaitStartedActivity(AppicPayActivity.class)).setup());
        gameController.pause().resume();
        // This log line means the first answer was unpaid and a recheck is waiting on a delay.
        await("the first order check's answer", () -> logged("trying to recheck this order's state after a delay period"));

        // Destroying the game while the recheck waits must stop the check without a crash or a
        // report.
        gameController.pause().stop().destroy();
        idleFor(10000);
        // Only the first check ran: the waiting recheck was dropped.
        assertEquals(1, orderChecks());
        assertTrue(payResults("csPayFailed", "t-destroyed").isEmpty());
    }

    @Test
    public void paidOrderReportsPaySuccessOnceAndSingleCashierSkipsTheDialog() throws Exception {
        editServerConfig("PubConfig", config -> {
            // The server is left with one cashier, the first, so the SDK should start the pay
            // screen without showing the dialog.
            JSONObject payment = config.getJSONObject("payment_config");
            payment.put("payment_cashier", new JSONArray().put(payment.getJSONArray("payment_cashier").get(0)));
        });
        initPub();
        String tradeNo = "trade-paid";
        final List<String> results = new ArrayList<>();
        // APPay with its own listener is used here instead of the wrapper, so results arrive as
        // listener calls.
        new APPay(tradeNo, "coins_big").pay(game, new APPayListener() {
            @Override
            public void paySuccess(String orderId, String iapId) {
                results.add("success " + orderId + " " + iapId);
            }

            @Override
            public void payFailed(String orderId, String iapId, int errorCode, String errorMessage) {
                results.add("failed " + errorCode);
            }
        });
        Intent started = awaitStartedActivity(AppicPayActivity.class);
        assertEquals("vivo", started.getStringExtra(AppicPayActivity.EXTRA_PAY_METHOD));
        // No dialog shown so far may be the cashier dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue("no cashier dialog for one cashier", dialog.findViewById(R.id.appic_pay_dialog_methodLayout) == null);
        }
        track(Robolectric.buildActivity(AppicPayActivity.class, started).setup());
        // Marked paid after the pay screen opens, so the first check after returning finds the
        // order paid.
        server.markPaid(tradeNo);
        idle();

        gameController.pause().resume();
        await("the pay result", () -> !results.isEmpty());
        assertEquals(1, results.size());
        // The success line must hold both the trade number and the IAP among its space-separated
        // words, in whatever order the listener gets them.
        assertTrue(results.get(0), results.get(0).startsWith("success ")
                && Arrays.asList(results.get(0).split(" ")).containsAll(Arrays.asList(tradeNo, "coins_big")));
        assertEquals(1, orderChecks());

        // Two more returns, each followed by 10 s of looper time, must bring no new result and no
        // new check.
        for (int i = 0; i < 2; i++) {
            gameController.pause().resume();
            idleFor(10000);
        }
        assertEquals(1, results.size());
        assertEquals(1, orderChecks());
    }

    @Test
    public void payRefusalsReportTheirErrorCodes() throws Exception {
        initPub();
        // closing the cashier dialog
        APSDKUnityWrapper.pay(game, "t-close", "coins_small");
        // Closing the cashier dialog reports code 55005.
        awaitCashierDialog().findViewById(R.id.appic_pay_dialog_closeBtn).performClick();
        assertEquals("55005", awaitPayResult("csPayFailed", "t-close")[2]);
        // alipay_wap while the Alipay app is not installed
        payWithCashier("t-alipay", "coins_small", 3);
        assertEquals("55007", awaitPayResult("csPayFailed", "t-alipay")[2]);
        // an IAP the chosen cashier does not list
        payWithCashier("t-unlisted", "coins_huge", 0);
        assertEquals("55008", awaitPayResult("csPayFailed", "t-unlisted")[2]);
        // the server no longer lists the IAP for vivo, though the stored config still does
        editServerConfig("PubConfig", config -> config.getJSONObject("payment_config")
                .getJSONArray("payment_cashier").getJSONObject(0).getJSONArray("provider_iap").remove(1));
        payWithCashier("t-server", "coins_big", 0);
        assertEquals("59998", awaitPayResult("csPayFailed", "t-server")[2]);

        // payment switched off
        reloadPubConfig(config -> config.put("payment", 0));
        APSDKUnityWrapper.pay(game, "t-off", "coins_small");
        assertEquals("55003", awaitPayResult("csPayFailed", "t-off")[2]);
        // payment on, but no cashier this SDK supports
        reloadPubConfig(config -> {
            config.put("payment", 1);
            JSONObject cashier = config.getJSONObject("payment_config").getJSONArray("payment_cashier").getJSONObject(0);
            cashier.put("provider", "paypal");
            // The only cashier left has a provider string this SDK does not handle, which reports
            // 55004.
            config.getJSONObject("payment_config").put("payment_cashier", new JSONArray().put(cashier));
        });
        APSDKUnityWrapper.pay(game, "t-none", "coins_small");
        assertEquals("55004", awaitPayResult("csPayFailed", "t-none")[2]);

        // Every refusal must also close whatever dialog it had shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("no dialog left open", dialog.isShowing());
        }
    }

    @Test
    public void webCashiersLoadThePreordersPageInThePayScreenAndHandAppLinksToTheApp() throws Exception {
        // Both package names are installed so the web cashiers pass the SDK's installed-app
        // checks.
        for (String app : new String[]{SdkAvailability.WECHAT_PACKAGE_NAME, SdkAvailability.ALIPAY_PACKAGE_NAME}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(this.app.getPackageManager()).installPackage(info);
        }
        editServerConfig("PubConfig", config -> {
            JSONArray cashiers = config.getJSONObject("payment_config").getJSONArray("payment_cashier");
            // A copy of cashier 3 with provider weixin_wap is appended, becoming cashier 4.
            cashiers.put(new JSONObject(cashiers.getJSONObject(3).toString()).put("provider", "weixin_wap"));
        });
        initPub();

        // alipay_wap: the server's pay form for that order
        ShadowWebView alipay = shadowOf(webPayScreen("t-alipay", 3));
        // Cashier 3 loads the server's HTML form as data with a base URL, holding the order number
        // and amount.
        assertEquals("text/html", alipay.getLastLoadDataWithBaseURL().mimeType);
        String form = alipay.getLastLoadDataWithBaseURL().data;
        assertTrue(form, form.startsWith("<form") && form.contains("value=\"ord1\"") && form.contains("value=\"6.00\""));

        // weixin_wap: the server's mwebUrl with the merchant's host as Referer; weixin:// goes to WeChat
        WebView wap = webPayScreen("t-wap", 4);
        // The weixin_wap cashier loads the server's URL for the second order, with the server host
        // as Referer.
        assertEquals(server.baseUrl() + "pay/ord2", shadowOf(wap).getLastLoadedUrl());
        assertEquals("127.0.0.1", shadowOf(wap).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(wap.getSettings().getJavaScriptEnabled());
        // http URLs stay in the WebView, while the weixin scheme below is handed to another app
        // with ACTION_VIEW.
        assertFalse(shadowOf(wap).getWebViewClient().shouldOverrideUrlLoading(wap, server.baseUrl() + "pay/ord2"));
        // Cleared so the next started activity is the one the override starts.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(shadowOf(wap).getWebViewClient().shouldOverrideUrlLoading(wap, "weixin://wap/pay?prepayid=wx1"));
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toWeChat.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=wx1"), toWeChat.getData());

        // the screen stays until its close button; back in the game the order is checked
        AppicPayActivity screen = (AppicPayActivity) wap.getContext();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.appic_pay_paying_closeBtn).performClick();
        assertTrue(screen.isFinishing());
        gameController.pause().resume();
        // Returning to the game after the close button must start at least one order check.
        await("the order check", () -> orderChecks() > 0);
    }

    /** Pays coins_small through this cashier and returns the pay screen's WebView. */
    private WebView webPayScreen(String tradeNo, int cashierIndex) throws Exception {
        payWithCashier(tradeNo, "coins_small", cashierIndex);
        // Tracked so closeGame closes the pay screen.
        AppicPayActivity screen = track(Robolectric.buildActivity(AppicPayActivity.class, awaitStartedActivity(AppicPayActivity.class)).setup()).get();
        return (WebView) screen.findViewById(R.id.appic_pay_paying_webView);
    }

    private void payWithCashier(String tradeNo, String iapId, int cashierIndex) throws Exception {
        APSDKUnityWrapper.pay(game, tradeNo, iapId);
        ((ViewGroup) awaitCashierDialog().findViewById(R.id.appic_pay_dialog_methodLayout)).getChildAt(cashierIndex).performClick();
    }

    /** The server's PubConfig changed by the edit, loaded by the game's initPub again. */
    private void reloadPubConfig(JsonEdit edit) throws Exception {
        editServerConfig("PubConfig", edit);
        APSDKUnityWrapper.initPub(game, APP_ID, CHANNEL_ID);
        // Waits for the stored MD5 to match the server's, since a PubConfig is already stored and
        // a non-empty check would pass at once.
        await("the new PubConfig", () -> server.configMd5("PubConfig").equals(PubConfig.getInstance(app).getConfigMD5()));
    }

    /** Requests for the order state so far, as the SDK logs each. */
    private static int orderChecks() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APPay")) {
            // Only this exact message counts, once per request for the order state.
            if (item.msg.equals("checking order state...")) {
                count++;
            }
        }
        return count;
    }

    /** Payloads ("iap#trade#code#msg") of the Unity messages to this method naming this trade. */
    private static List<String[]> payResults(String method, String trade) {
        List<String[]> found = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // A message counts if any "#"-separated field equals the trade number.
                if (message[1].equals(method) && Arrays.asList(message[2].split("#")).contains(trade)) {
                    found.add(message[2].split("#"));
                }
            }
        }
        return found;
    }

    private static String[] awaitPayResult(final String method, final String trade) throws Exception {
        await(method + " for " + trade, () -> !payResults(method, trade).isEmpty());
        // The first matching result is returned, already split into its fields.
        return payResults(method, trade).get(0);
    }
}
