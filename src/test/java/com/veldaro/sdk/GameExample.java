package com.veldaro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.veldaro.sdk.pub.R;
import com.veldaro.sdk.pub.activity.AppicPayActivity;
import com.veldaro.sdk.unitywrapper.APSDKUnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the game as its C# drives the SDK, printing every UnitySendMessage as it arrives.
 * Run with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample extends GameHarness {

    @Test
    public void playTheGame() throws Exception {
        System.out.println("API server on " + server.baseUrl() + ", game activity " + game.getClass().getName());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        initCore();
        APSDKUnityWrapper.initPub(game, APP_ID, CHANNEL_ID);

        APSDKUnityWrapper.loadIAPList(game, 10000);
        System.out.println("IAP list, as the C# side decodes it: " + decode(awaitUnity("csIAPListLoadSuccess")));

        APSDKUnityWrapper.redeemCode(game, "WELCOME");
        await("a redeem result", () -> UnityPlayer.messages.size() >= 2);
        String[] redeemed = UnityPlayer.messages.get(1);
        System.out.println("redeem result: " + redeemed[1] + " " + (redeemed[1].equals("csRedeemCodeSuccess")
                ? "rewards " + decode(redeemed[2].split("#")[1]) : redeemed[2]));

        String tradeNo = "trade-" + System.currentTimeMillis();
        APSDKUnityWrapper.pay(game, tradeNo, "coins_small");
        await("the cashier dialog", () -> latestDialog() != null && latestDialog().isShowing());
        Dialog cashiers = latestDialog();
        System.out.println("choosing the first cashier of the dialog");
        ((ViewGroup) cashiers.findViewById(R.id.appic_pay_dialog_methodLayout)).getChildAt(0).performClick();
        track(Robolectric.buildActivity(AppicPayActivity.class, awaitStartedActivity(AppicPayActivity.class)).setup());
        // back in the game after the pay screen: the SDK checks the order
        gameController.pause().resume();
        await("the order check dialog", () -> {
            idleFor(1600);
            Dialog dialog = latestDialog();
            return dialog != cashiers && dialog.isShowing() && dialog.findViewById(R.id.appic_pay_check_failedBtn) != null;
        });
        System.out.println("order still unpaid after the checks: reporting the payment failed");
        latestDialog().findViewById(R.id.appic_pay_check_failedBtn).performClick();
        awaitUnity("csPayFailed");

        APSDKUnityWrapper.checkOrder(game, tradeNo);
        System.out.println("order check, as the server computed it: not completed " + awaitUnity("csOrderNotCompleted"));

        APSDKUnityWrapper.loadInterstitial(game, "interstitial");
        awaitUnity("csInterstitialAdLoadDidSuccess");
        APSDKUnityWrapper.showInterstitial(game, "interstitial");
        idle();
    }

    private static String decode(String base64) {
        return new String(java.util.Base64.getMimeDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8);
    }
}
