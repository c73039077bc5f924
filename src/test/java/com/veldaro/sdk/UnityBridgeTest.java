/*
 * Checks the Unity bridge after a core init: ad callbacks, slot name mapping, screen size and
 * channel ID. The first test shows each ad type in turn and clicks, hides or dismisses it, finding
 * banner and splash views as the last children that were added to the activity's content view.
 * Each step waits for the matching csXxx UnityPlayer message and checks that its payload is the
 * slot name the game passed. awaitUnityAll polls the message list until a given number of payloads
 * for one method have come in, in the order they arrived.
 */
package com.veldaro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.veldaro.sdk.unitywrapper.APSDKUnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** J14 (ad callbacks to Unity under the game's slot names) and J15 (screen size, channel ID). */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest extends GameHarness {

    @Test
    public void everyAdCallbackReachesUnityUnderTheUnitySlotName() throws Exception {
        initCore();
        // Banner and splash views are added as children of this content view.
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);

        APSDKUnityWrapper.loadInterstitial(game, "interstitial");
        assertEquals("interstitial", awaitUnity("csInterstitialAdLoadDidSuccess"));
        assertTrue(APSDKUnityWrapper.isInterstitialReady(game, "interstitial"));
        APSDKUnityWrapper.showInterstitial(game, "interstitial");
        idle();
        Dialog ad = latestDialog();
        assertTrue(ad.isShowing());
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        assertEquals("interstitial", awaitUnity("csInterstitialAdDidClick"));
        assertEquals("interstitial", awaitUnity("csInterstitialADDismiss"));
        // A shown interstitial is no longer ready; it must be loaded again.
        assertFalse(APSDKUnityWrapper.isInterstitialReady(game, "interstitial"));

        APSDKUnityWrapper.loadAndPresentBanner(game, "banner", 160, 25);
        assertEquals("banner", awaitUnity("csBannerAdCompleteLoadingWithAd"));
        // The banner layer is the content view's last child; the banner sits inside a box within
        // it.
        ViewGroup bannerLayer = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup bannerBox = (ViewGroup) bannerLayer.getChildAt(0);
        View banner = bannerBox.getChildAt(0);
        APSDKUnityWrapper.hideBanner(game, "banner");
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        APSDKUnityWrapper.showBanner(game, "banner");
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals("banner", awaitUnity("csBannerDidPresentScreen"));
        APSDKUnityWrapper.removeAndDestroyBanner(game, "banner");
        idle();
        // removeAndDestroyBanner takes the box out of the layer and the banner out of the box.
        assertNull(bannerBox.getParent());
        assertNull(banner.getParent());

        APSDKUnityWrapper.showSplash(game, "splash");
        assertEquals("splash", awaitUnity("csSplashAdPresentDidSuccess"));
        ViewGroup splashBox = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        splashBox.getChildAt(0).performClick();
        assertEquals("splash", awaitUnity("csSplashAdDidClick"));
        assertEquals("splash", awaitUnity("csSplashAdDidDismiss"));
        // Clicking the splash also dismisses it and takes its box out of the content view.
        assertNull(splashBox.getParent());

        assertTrue(APSDKUnityWrapper.isVideoReady());
        APSDKUnityWrapper.showVideoAD(game);
        // The rewarded-video completion has an empty payload.
        assertEquals("", awaitUnity("csIncentivizedAdPresentDidComplete"));

        for (String[] message : UnityPlayer.messages) {
            // Every message is addressed to the Unity object "APSDKServiceDelegate", whatever the
            // ad type.
            assertEquals("APSDKServiceDelegate", message[0]);
        }
    }

    @Test
    public void slotNamesMapThroughMetaDataAndUnmappedNamesPassThrough() throws Exception {
        initCore();
        APSDKUnityWrapper.loadInterstitial(game, "interstitial");
        APSDKUnityWrapper.loadInterstitial(game, "level_end");
        List<String> loaded = awaitUnityAll("csInterstitialAdLoadDidSuccess", 2);
        assertEquals("interstitial", loaded.get(0));
        assertEquals("level_end", loaded.get(1));
        assertTrue(APSDKUnityWrapper.isInterstitialReady(game, "level_end"));
        // the ad loaded for "interstitial" is the one of the meta-data's slot, slot_interstitial_1001
        assertTrue(APSDKUnityWrapper.isInterstitialReady(game, "slot_interstitial_1001"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void screenSizeIsInDpAndChannelIdIsTheInitOne() throws Exception {
        initCore();
        idle();
        String[] size = APSDKUnityWrapper.getScreenSize(game).split("#");
        assertEquals(2, size.length);
        int screenWidthDp = game.getResources().getConfiguration().screenWidthDp;
        int screenHeightDp = game.getResources().getConfiguration().screenHeightDp;
        assertEquals(screenWidthDp, Integer.parseInt(size[0]));
        int height = Integer.parseInt(size[1]);
        // Only the width must match exactly; the height must be more than half the screen's dp
        // height and at most all of it.
        assertTrue(size[1], height > screenHeightDp / 2 && height <= screenHeightDp);

        assertEquals(CHANNEL_ID, APSDKUnityWrapper.getChannelID(game));
    }

    /** The payloads of the first count Unity messages to this method, waiting for them. */
    private static List<String> awaitUnityAll(final String method, final int count) throws Exception {
        final List<String> payloads = new ArrayList<>();
        await(count + " " + method, () -> {
            // The lambda runs again on each poll, so it rebuilds the list from scratch instead of
            // adding to the last result.
            payloads.clear();
            // Holds the list's lock while scanning it, so each scan reads the list in one
            // consistent state.
            synchronized (UnityPlayer.messages) {
                for (String[] message : UnityPlayer.messages) {
                    if (message[1].equals(method)) {
                        payloads.add(message[2]);
                    }
                }
            }
            return payloads.size() >= count;
        });
        // Returns only the first count payloads, even if more have arrived in the meantime.
        return payloads.subList(0, count);
    }
}
