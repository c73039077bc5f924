/*
 * A single scripted run of the game as its C# drives the SDK: core and pub init, the IAP list, a
 * redeem code, an unpaid purchase reported as failed, an order check, then an interstitial ad,
 * printing each result. It has no assertions; each step waits through GameHarness's await helpers,
 * which fail the test on a 15 s timeout.
 */
package com.veldaro.sdk;

import static org.robolectric.Shadows.shadowOf;


import com.unity3d.player.UnityPlayer;
import com.veldaro.sdk.unitywrapper.APSDKUnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        // Index 1 of a Unity message is the method name and index 2 the payload; message 0 is the
        // IAP list answer.
        await("a redeem result", () -> UnityPlayer.messages.size() >= 2);
        String[] redeemed = UnityPlayer.messages.get(1);
        System.out.println("redeem result: " + redeemed[1] + " " + (redeemed[1].equals("csRedeemCodeSuccess")
                ? "rewards " + decode(redeemed[2].split("#")[1]) : redeemed[2]));

        // The time in the trade number gives each run its own order on the server.
        String tradeNo = "trade-" + System.currentTimeMillis();
        System.out.println("paying coins_small through the first cashier of the dialog; back in the game the SDK"
                + " checks the order, which stays unpaid, so the check dialog's 'failed' is chosen");
        payUnpaidThenReportFailed(tradeNo);

        APSDKUnityWrapper.checkOrder(game, tradeNo);
        System.out.println("order check, as the server computed it: not completed " + awaitUnity("csOrderNotCompleted"));

        APSDKUnityWrapper.loadInterstitial(game, "interstitial");
        awaitUnity("csInterstitialAdLoadDidSuccess");
        APSDKUnityWrapper.showInterstitial(game, "interstitial");
        idle();
    }
}
