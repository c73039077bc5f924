/*
 * Connects a Unity game to the ad and publishing SDK. Static methods called from Unity start SDK
 * work, mostly posted to the activity's UI thread. Each SDK listener reports back through
 * sendMessageToUnity, which calls a named method on one Unity GameObject with a string payload.
 * Slot names from Unity are mapped to real slot IDs through manifest meta-data, and the reverse
 * mapping lets callbacks report the caller's own name. Interstitial, banner and splash ads are
 * kept in adMap under their real slot ID, and a new load for a slot first destroys the ad that
 * held it; rewarded video is one shared instance set up by init.
 */
package com.veldaro.sdk.unitywrapper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.veldaro.sdk.ad.APAD;
import com.veldaro.sdk.ad.APBaseAD;
import com.veldaro.sdk.ad.banner.APBanner;
import com.veldaro.sdk.ad.interstitial.APInterstitial;
import com.veldaro.sdk.ad.listener.APBannerADListener;
import com.veldaro.sdk.ad.listener.APInterstitialADListener;
import com.veldaro.sdk.ad.listener.APSplashADListener;
import com.veldaro.sdk.ad.listener.APVideoADListener;
import com.veldaro.sdk.ad.splash.APSplash;
import com.veldaro.sdk.ad.video.APVideo;
import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.pub.APIAP;
import com.veldaro.sdk.pub.APPay;
import com.veldaro.sdk.pub.APPub;
import com.veldaro.sdk.pub.listener.APIAPListener;
import com.veldaro.sdk.pub.listener.APOrderCheckListener;
import com.veldaro.sdk.pub.listener.APPayListener;
import com.veldaro.sdk.pub.listener.APRedeemListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class APSDKUnityWrapper {


    /**
     * Log tag for the Log.i calls in this class.
     */
    private static final String TAG = "APSDKUnityWrapper";

    /**
     * Name of the Unity GameObject that receives every callback; the strings below are the C#
     * method names called on it.
     */
    private static final String AP_GAME_OBJ_NAME = "APSDKServiceDelegate";

    /**
     * Interstitial callbacks: success, dismiss and click carry the caller's slot name, while load
     * and show failures carry "name#error".
     */
    private static final String FUNC_INTERSTITIAL_SUCCESS = "csInterstitialAdLoadDidSuccess";
    private static final String FUNC_INTERSTITIAL_FAILED = "csInterstitialAdLoadDidFailForSlot";
    private static final String FUNC_INTERSTITIAL_SHOWFAILED = "csInterstitialAdShowFailed";
    private static final String FUNC_INTERSTITIAL_DISMISS = "csInterstitialADDismiss";
    private static final String FUNC_INTERSTITIAL_CLICKED = "csInterstitialAdDidClick";
    private static final String FUNC_INTERSTITIAL_PRESENT = "csInterstitialAdDidPresent";

    /**
     * Rewarded video callbacks carry no slot: complete and skip send an empty string, and failure
     * sends the SDK's error text.
     */
    private static final String FUNC_VIDEO_SHOW_COMPLETE = "csIncentivizedAdPresentDidComplete";
    private static final String FUNC_VIDEO_SHOW_SKIP = "csIncentivizedAdPresentDidSkip";
    private static final String FUNC_VIDEO_SHOW_FAILED = "csIncentivizedAdPresentDidFailWithError";

    /**
     * Splash callbacks: the failure payload is "name#error", and the others send only the slot
     * name.
     */
    private static final String FUNC_SPLASH_PRESENT = "csSplashAdPresentDidSuccess";
    private static final String FUNC_SPLASH_CLICKED = "csSplashAdDidClick";
    private static final String FUNC_SPLASH_DISMISS = "csSplashAdDidDismiss";
    private static final String FUNC_SPLASH_FAILED = "csSplashAdPresentDidFail";

    /**
     * Banner callbacks; FUNC_BANNER_PRESENT is sent from the banner's click listener, and the
     * failure payload is "name#error".
     */
    private static final String FUNC_BANNER_PRESENT = "csBannerDidPresentScreen";
    private static final String FUNC_BANNER_SUCCESS = "csBannerAdCompleteLoadingWithAd";
    private static final String FUNC_BANNER_FAILED = "csBannerAdFailedLoadingForSlot";

    /**
     * Order check results; each one forwards the SDK's result string unchanged.
     */
    private static final String FUNC_ORDER_NOT_COMPLETED = "csOrderNotCompleted";
    private static final String FUNC_ORDER_COMPLETED = "csOrderCompleted";
    private static final String FUNC_ORDER_CHECK_FAILED = "csOrderCheckFailed";
    private static final String FUNC_ORDER_ALREADY_HAS_CHECKED_BEFORE = "csOrderHasAlreadyCheckedBefore";


    /**
     * Redeem results: success sends "code#" plus Base64 JSON of the rewards, and failure sends
     * "code#errorCode#errorMsg".
     */
    private static final String FUNC_REDEEM_SUCCESS = "csRedeemCodeSuccess";
    private static final String FUNC_REDEEM_FAILED = "csRedeemCodeFailed";


    /**
     * Payment results: "orderID#channelOrderID" on success, with "#errorCode#errorMsg" added on
     * failure.
     */
    private static final String FUNC_PAY_SUCCESS = "csPaySuccess";
    private static final String FUNC_PAY_FAILED = "csPayFailed";

    /**
     * IAP list results: success sends Base64 JSON, and failure sends "code#message".
     */
    private static final String FUNC_IAP_LIST_LOAD_SUCCESS = "csIAPListLoadSuccess";
    private static final String FUNC_IAP_LIST_LOAD_FAILED = "csIAPListLoadFailed";

    /**
     * Manifest meta-data key template: slot "main" is looked up as
     * "com.veldaro.sdk.ad.slot_main".
     */
    private static final String MAP_SLOTID_PREFIX_META = "com.veldaro.sdk.ad.slot_%s";
    /**
     * Keyed by real slot ID. It holds at most one ad of any kind per slot, so every lookup checks
     * the type before casting. Synchronized: Unity's thread reads it while the UI thread changes it.
     */
    private static Map<String, Object> adMap = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Banner container for each real slot ID. It is a plain HashMap because it is only read and
     * written inside runnables on the UI thread.
     */
    private static Map<String, ViewGroup> bannerViewContainerMap = new HashMap<>();
    /**
     * Shared overlay that holds every banner container. It is created on the first banner load and
     * created again once it has lost its parent.
     */
    private static AbsoluteLayout bannerLayout;

    /**
     * Reverse map from real slot ID to the name Unity passed in, filled by getRealSlotID, so that
     * callbacks report the caller's own name. Synchronized like adMap.
     */
    private static Map<String, String> slotIDMap = Collections.synchronizedMap(new HashMap<String, String>());

    private static final int MSG_LOAD_VIDEO = 0;
    private static final int VIDEO_RELOAD_DELAY_TIME = 5 * 1000;


    /**
     * Returns the name Unity used for a real slot ID, as recorded by getRealSlotID. A slot that
     * never went through getRealSlotID, or was recorded with an empty name, is reported under its
     * real ID.
     */
    private static String getUnionSlotID(Activity activity, String realSlotID) {
        String unionSlotID = slotIDMap.get(realSlotID);
        if (unionSlotID == null || unionSlotID.equals("")) {
            return realSlotID;
        }
        return unionSlotID;
    }

    /**
     * Resolves a Unity slot name to the real slot ID in the manifest meta-data and records the
     * reverse mapping. Example: "main" with meta-data com.veldaro.sdk.ad.slot_main = " 123 " gives
     * "123" after trimming; with no such entry, or a blank value, "main" itself is returned. If
     * two names resolve to the same real ID, the later call overwrites slotIDMap, so callbacks
     * report the most recent name.
     */
    private static String getRealSlotID(Activity activity, String slotID) {

        String realSlotID = null;
        try {
            // Lookup errors, such as a package that cannot be found, are caught below, and the
            // name itself is used as the fallback.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle bundle = ai.metaData;
            if (bundle != null) {
                realSlotID = bundle.getString(
                        String.format(
                                MAP_SLOTID_PREFIX_META,
                                slotID
                        )
                );
            }
            // Trimmed so that whitespace around the manifest value does not become part of the ID.
            if (realSlotID != null)
                realSlotID = realSlotID.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (realSlotID == null || realSlotID.equals(""))
            realSlotID = slotID;

        // Recorded on every call, including fallbacks where the real ID equals the name.
        slotIDMap.put(realSlotID, slotID);
        return realSlotID;
    }

    /**
     * Returns the usable area as "width#height" after conversion by Utils.px2dip. The content
     * view's size is used once it has been laid out. Before layout its width or height is still 0,
     * so the size from Utils.getScreenSize is used instead.
     */
    public static String getScreenSize(Activity activity) {
        View container = activity.findViewById(android.R.id.content);
        int[] wh = new int[2];
        if (container != null && container.getWidth() != 0 && container.getHeight() != 0) {
            wh[0] = container.getWidth();
            wh[1] = container.getHeight();
        } else {
            wh = Utils.getScreenSize(activity);
        }

        return Utils.px2dip(activity, wh[0]) + "#" + Utils.px2dip(activity, wh[1]);
    }

    /**
     * Runs on the calling thread, unlike most entry points here. Besides the SDK init, it sets the
     * activity and listener for the one shared rewarded video, so video callbacks reach Unity only
     * after this call. Load results are only printed, while show results go to Unity.
     */
    public static void init(final Activity activity, String appID, String channelID) {
        APAD.init(activity, appID, channelID);

        APVideo.setActivity(activity);
        APVideo.setListener(
                new APVideoADListener() {
                    @Override
                    public void loadSuccess() {
                        System.out.println("apvideo load success");
                    }

                    @Override
                    public void loadFailed(String s) {
                        System.out.println("apvideo load failed:" + s);
                    }

                    @Override
                    public void clicked() {


                    }

                    @Override
                    public void showComplete() {
                        sendMessageToUnity(FUNC_VIDEO_SHOW_COMPLETE, "");
                    }

                    @Override
                    public void showFailed(String errMsg) {
                        sendMessageToUnity(FUNC_VIDEO_SHOW_FAILED, errMsg);
                    }

                    @Override
                    public void showSkip() {

                        sendMessageToUnity(FUNC_VIDEO_SHOW_SKIP, "");
                    }
                }
        );

    }

    /**
     * Initialises the publishing SDK on the UI thread. pauseGame, exitGame, redeemCode, pay,
     * checkOrder and loadIAPList also post their APPub work to the UI thread and return at once,
     * so any results arrive later through the Unity callbacks.
     */
    public static void initPub(final Activity activity, final String appID, final String channelID) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        APPub.init(activity, appID, channelID);
                    }
                }
        );
    }

    public static void pauseGame(final Activity activity) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        APPub.pauseGame(activity);
                    }
                }
        );
    }

    public static void exitGame(final Activity activity) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        APPub.exitGame(activity);
                    }
                }
        );
    }

    public static void redeemCode(final Activity activity, final String code) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        APPub.redeemCode(
                                activity,
                                code,
                                new APRedeemListener() {
                                    @Override
                                    public void redeemSuccess(String code, Map<String, Object> rewards) {
                                        // The rewards map is turned into JSON and Base64-encoded,
                                        // so its contents cannot break the "#"-separated payload;
                                        // Base64.DEFAULT also wraps long output with newlines.
                                        sendMessageToUnity(
                                                FUNC_REDEEM_SUCCESS,
                                                code + "#" + Base64.encodeToString(new JSONObject(rewards).toString().getBytes(), Base64.DEFAULT)
                                        );
                                    }

                                    @Override
                                    public void redeemFailed(String code, int errorCode, String errorMsg) {
                                        sendMessageToUnity(
                                                FUNC_REDEEM_FAILED,
                                                code + "#" + errorCode + "#" + errorMsg
                                        );
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Starts a purchase of iapID under the caller's orderID on the UI thread. The listener reports
     * both the caller's order ID and the channel's order ID.
     */
    public static void pay(final Activity activity, final String orderID, final String iapID) {

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // A new APPay is created for each call and carries this order and product.
                        APPay pay = new APPay(orderID, iapID);
                        pay.pay(
                                activity,
                                new APPayListener() {


                                    @Override
                                    public void paySuccess(String orderID, String channelOrderID) {
                                        sendMessageToUnity(FUNC_PAY_SUCCESS, orderID + "#" + channelOrderID);
                                    }

                                    @Override
                                    public void payFailed(String orderID, String channelOrderID, int errorCode, String errorMsg) {
                                        sendMessageToUnity(FUNC_PAY_FAILED, orderID + "#" + channelOrderID + "#" + errorCode + "#" + errorMsg);
                                    }

                                }
                        );
                    }
                }
        );
    }

    /**
     * Asks the SDK for an order's state. Each of the four listener outcomes maps to its own Unity
     * method, with the SDK's result string as the payload.
     */
    public static void checkOrder(final Activity activity, final String orderID) {


        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        String appID = APCore.getAppID();
                        APPub.checkOrder(
                                activity,
                                orderID,
                                new APOrderCheckListener() {
                                    @Override
                                    public void checkFailed(String result) {
                                        sendMessageToUnity(FUNC_ORDER_CHECK_FAILED, result);
                                    }

                                    @Override
                                    public void orderNotCompleted(String result) {
                                        sendMessageToUnity(FUNC_ORDER_NOT_COMPLETED, result);
                                    }

                                    @Override
                                    public void orderCompleted(String result) {
                                        sendMessageToUnity(FUNC_ORDER_COMPLETED, result);
                                    }

                                    @Override
                                    public void orderHasAlreadyCheckedBefore(String result) {
                                        sendMessageToUnity(FUNC_ORDER_ALREADY_HAS_CHECKED_BEFORE, result);
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Loads the product list; the timeout is passed to the SDK unchanged.
     */
    public static void loadIAPList(final Activity activity, final long timeout) {
        Log.i(TAG, "loadIAPList: timeout:" + timeout);
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        APPub.loadIAPList(
                                activity,
                                timeout,
                                new APIAPListener() {
                                    @Override
                                    public void success(List<APIAP> iaps) {
                                        Log.i(TAG, "success: " + iaps);
                                        // Builds
                                        // {"iap_list":[{"id","channelIAPID","productName","price"},
                                        // ...]} in the order the SDK returns the products; an
                                        // empty list gives {"iap_list":[]}. The JSON is
                                        // Base64-encoded so product names cannot clash with any
                                        // separator.
                                        Map<String, Object> map = new HashMap<>();

                                        List<Map<String, Object>> list = new ArrayList<>();
                                        for (APIAP iap : iaps) {

                                            Map<String, Object> item = new HashMap<>();
                                            item.put("id", iap.getIapID());
                                            item.put("channelIAPID", iap.getChannelIAPID());
                                            item.put("productName", iap.getProductName());
                                            item.put("price", iap.getPrice());

                                            list.add(item);
                                        }
                                        map.put("iap_list", list);

                                        Log.i(TAG, "success: msg send to unity is: " + map);

                                        sendMessageToUnity(
                                                FUNC_IAP_LIST_LOAD_SUCCESS,
                                                Base64.encodeToString(new JSONObject(map).toString().getBytes(), Base64.DEFAULT)
                                        );
                                    }

                                    @Override
                                    public void failed(int code, String failedMsg) {
                                        Log.i(TAG, "failed: " + failedMsg);
                                        sendMessageToUnity(FUNC_IAP_LIST_LOAD_FAILED, code + "#" + failedMsg);
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Destroys the ad held for a real slot ID and empties the slot. The object is read now but
     * destroyed in a runnable on the UI thread. When called from the UI thread, runOnUiThread runs
     * it at once; otherwise it is queued ahead of any runnable posted later. Nothing is posted
     * when the slot is empty.
     */
    private static void removeAndDestroyADBySlotID(final Activity activity, final String slotID) {
        final Object adObj = adMap.get(slotID);
        if (adObj == null) return;
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // adMap can hold any kind of ad, so the type checks pick the matching
                        // onDestroy.
                        if (adObj instanceof APInterstitial) {
                            ((APInterstitial) adObj).onDestroy();
                        }
                        if (adObj instanceof APSplash) {
                            ((APSplash) adObj).onDestroy();
                        }
                        if (adObj instanceof APBanner) {
                            // A banner also needs its container detached from the shared overlay.
                            // A failed removal is logged and swallowed, so the maps below are
                            // still cleared.
                            ViewGroup bannerViewContainer = bannerViewContainerMap.get(slotID);
                            ((APBanner) adObj).onDestroy();
                            if (bannerLayout != null && bannerViewContainer != null) {
                                try {
                                    bannerLayout.removeView(bannerViewContainer);
                                } catch (Exception e) {
                                    System.out.println("an error occur while trying to remove banner's container view: ");
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (adObj instanceof APVideo) {
                            ((APVideo) adObj).onDestroy();
                        }
                        // Both maps are cleared for every kind of ad; for ads that are not
                        // banners, removing from bannerViewContainerMap finds nothing.
                        adMap.remove(slotID);
                        bannerViewContainerMap.remove(slotID);
                    }
                }
        );
    }

    /**
     * The only route back to Unity: it logs the call, then calls methodName on the delegate
     * GameObject with result as its one string argument.
     */
    private static void sendMessageToUnity(String methodName, String result) {
        Log.i(TAG, "sendMessageToUnity: [ funcName: " + methodName + ", msg: " + result + " ]");
        UnityPlayer.UnitySendMessage(AP_GAME_OBJ_NAME, methodName, result);
    }


    /**
     * Replaces any ad in the slot with a new interstitial and starts loading it. The removal is
     * queued before the creation, so when this is called off the UI thread, the old ad is
     * destroyed first and its removal cannot take out the new one.
     */
    public static void loadInterstitial(final Activity activity, String slotID) {
        final String realSlotID = getRealSlotID(activity, slotID);
        removeAndDestroyADBySlotID(activity, realSlotID);
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        APInterstitial interstitialAD = new APInterstitial(
                                activity,
                                realSlotID,
                                new APInterstitialADListener() {
                                    @Override
                                    public void success(APBaseAD apAD, String slotID) {

                                        // Callbacks get the real slot ID from the SDK and turn it
                                        // back into the caller's name.
                                        sendMessageToUnity(
                                                FUNC_INTERSTITIAL_SUCCESS,
                                                getUnionSlotID(activity, slotID)
                                        );
                                    }

                                    @Override
                                    public void fail(APBaseAD apAD, String slotID, String err) {

                                        sendMessageToUnity(
                                                FUNC_INTERSTITIAL_FAILED,
                                                getUnionSlotID(activity, slotID) + "#" + err
                                        );
                                    }

                                    @Override
                                    public void close(APBaseAD apAD, String slotID) {
                                        sendMessageToUnity(
                                                FUNC_INTERSTITIAL_DISMISS,
                                                getUnionSlotID(activity, slotID)
                                        );
                                    }

                                    @Override
                                    public void click(APBaseAD apAD, String slotID) {
                                        sendMessageToUnity(
                                                FUNC_INTERSTITIAL_CLICKED,
                                                getUnionSlotID(activity, slotID)
                                        );

                                    }

                                    @Override
                                    public void showFailed(APBaseAD apBaseAD, String slotID, String err) {
                                        sendMessageToUnity(
                                                FUNC_INTERSTITIAL_SHOWFAILED,
                                                getUnionSlotID(activity, slotID) + "#" + err
                                        );
                                    }
                                }
                        );
                        // Stored before loading so isInterstitialReady can find it while the load
                        // is still running; the ad itself then decides when it is ready.
                        adMap.put(realSlotID, interstitialAD);
                        interstitialAD.setPreferImageSize(600, 600);
                        interstitialAD.loadInterstitial();
                    }
                }
        );
    }

    public static boolean isInterstitialReady(final Activity activity, String slotID) {
        slotID = getRealSlotID(activity, slotID);
        // False when the slot is empty, holds another kind of ad, or holds an interstitial that is
        // not ready yet.
        return adMap.containsKey(slotID) && (adMap.get(slotID) instanceof APInterstitial) && ((APInterstitial) adMap.get(slotID)).isReady();
    }

    /**
     * Shows the ad only when it is ready; otherwise it does nothing and sends no callback.
     */
    public static void showInterstitial(final Activity activity, String slotID) {
        slotID = getRealSlotID(activity, slotID);
        // isInterstitialReady resolves names again, so the real ID is turned back into the
        // caller's name first. Example: "main" becomes real "123", getUnionSlotID gives "main"
        // back, and isInterstitialReady resolves that to "123" again.
        if (isInterstitialReady(activity, getUnionSlotID(activity, slotID))) {
            final Object interstitialAD = adMap.get(slotID);
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ((APInterstitial) interstitialAD).show();
                        }
                    }
            );
        }
    }

    /**
     * The activity's content view, used as the parent of the banner overlay.
     */
    private static ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * Places a new banner container at (x, y) and loads a banner into it, replacing any ad in that
     * slot. All of this runs in one runnable on the UI thread.
     */
    public static void loadAndPresentBanner(final Activity activity, String slotID, final int x, final int y) {
        final String realSlotID = getRealSlotID(activity, slotID);

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Already on the UI thread, so this removal runs right away instead of
                        // being queued, and it finishes before the new container is registered.
                        removeAndDestroyADBySlotID(activity, realSlotID);

                        // An overlay with no parent is no longer on screen, so a new full-size
                        // overlay is added to the content view.
                        if (bannerLayout == null || bannerLayout.getParent() == null) {

                            bannerLayout = new AbsoluteLayout(activity);
                            ViewGroup parent = getRootView(activity);
                            parent.addView(bannerLayout, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT

                            ));
                        }
                        FrameLayout contentView = new FrameLayout(activity);
                        // The point is moved 160 dip left and 25 dip up before conversion to
                        // pixels: x = 200, y = 100 puts the container's top-left corner at (40,
                        // 75) dip.
                        int aX = Utils.dip2px(activity, x - 160);
                        int aY = Utils.dip2px(activity, y - 25);
                        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                aX,
                                aY);
                        bannerLayout.addView(contentView, lp);
                        // Recorded so removeAndDestroyADBySlotID can detach this container later.
                        bannerViewContainerMap.put(realSlotID, contentView);


                        APBanner bannerAD = new APBanner(
                                activity,
                                realSlotID,
                                new APBannerADListener() {
                                    @Override
                                    public void success(APBaseAD apAD, String slotID) {
                                        sendMessageToUnity(
                                                FUNC_BANNER_SUCCESS,
                                                getUnionSlotID(activity, slotID)
                                        );
                                    }

                                    @Override
                                    public void fail(APBaseAD apAD, String slotID, String err) {

                                        sendMessageToUnity(
                                                FUNC_BANNER_FAILED,
                                                getUnionSlotID(activity, slotID) + "#" + err
                                        );
                                    }

                                    @Override
                                    public void click(APBaseAD apBaseAD, String slotID) {
                                        sendMessageToUnity(
                                                FUNC_BANNER_PRESENT,
                                                getUnionSlotID(activity, slotID)
                                        );
                                    }
                                }
                        );
                        bannerAD.loadBanner(contentView);
                        // From here, hideBanner, showBanner and removeAndDestroyBanner can find
                        // the banner under the real slot ID.
                        adMap.put(realSlotID, bannerAD);
                    }
                }
        );
    }

    /**
     * Hides a loaded banner without destroying it; a slot that is empty or holds another kind of
     * ad is ignored. The type check runs on the calling thread, and the hide runs on the UI
     * thread.
     */
    public static void hideBanner(final Activity activity, String slotID) {
        final String realSlotID = getRealSlotID(activity, slotID);
        final Object adObject = adMap.get(realSlotID);
        if (adObject == null || (!(adObject instanceof APBanner))) return;
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        APBanner bannerAD = (APBanner) adObject;
                        bannerAD.hide();
                    }
                }
        );
    }

    /**
     * Calls show on the slot's banner, with the same checks and threading as hideBanner.
     */
    public static void showBanner(final Activity activity, String slotID) {
        final String realSlotID = getRealSlotID(activity, slotID);
        final Object adObject = adMap.get(realSlotID);
        if (adObject == null || (!(adObject instanceof APBanner))) return;
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ((APBanner) adObject).show();
                    }
                }
        );
    }

    /**
     * Destroys the slot's ad and detaches its container. Because this is posted to the UI thread,
     * the inner runOnUiThread in removeAndDestroyADBySlotID then runs at once, and the ad is read
     * when this runnable runs, not when the call is made.
     */
    public static void removeAndDestroyBanner(final Activity activity, String slotID) {
        final String realSlotID = getRealSlotID(activity, slotID);
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        removeAndDestroyADBySlotID(activity, realSlotID);
                    }
                }
        );
    }

    /**
     * Reports whether the one shared video instance is ready; there is no video per slot.
     */
    public static boolean isVideoReady() {
        return APVideo.isReady();
    }

    /**
     * Reads the channel ID from the core SDK for the given context.
     */
    public static String getChannelID(Context context) {
        return APCore.getChannelID(context);
    }

    /**
     * Shows the shared video on the UI thread; results arrive through the listener set in init.
     */
    public static void showVideoAD(final Activity activity) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        APVideo.showVideoAD(activity);
                    }
                }
        );
    }

    /**
     * A LinearLayout is added over the content view, matching its size, and the splash is drawn
     * into it. On dismiss or failure the container is removed and the slot emptied.
     */
    public static void showSplash(final Activity activity, String slotID) {
        // Resolved on the calling thread, so slotIDMap already holds the name when splash
        // callbacks arrive.
        final String realSlotID = getRealSlotID(activity, slotID);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LinearLayout splashContainer = new LinearLayout(activity);
                final ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
                decorView.addView(splashContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                APSplash splashAD = new APSplash(
                        activity,
                        realSlotID,
                        new APSplashADListener() {

                            @Override
                            public void dismiss(APBaseAD apAD, String slotID) {
                                // remove the container from the root first, then destroy the ad
                                removeContainerViewAndDestroyAD();
                                sendMessageToUnity(
                                        FUNC_SPLASH_DISMISS,
                                        getUnionSlotID(activity, slotID)
                                );
                            }

                            @Override
                            public void present(APBaseAD apAD, String slotID) {
                                sendMessageToUnity(
                                        FUNC_SPLASH_PRESENT,
                                        getUnionSlotID(activity, slotID)
                                );
                            }

                            @Override
                            public void clicked(APBaseAD apAD, String slotID) {
                                sendMessageToUnity(
                                        FUNC_SPLASH_CLICKED,
                                        getUnionSlotID(activity, slotID)
                                );
                            }

                            @Override
                            public void failed(APBaseAD apAD, String slotID, String err) {
                                // Unlike dismiss, a failure reports to Unity first and cleans up
                                // afterwards.
                                sendMessageToUnity(
                                        FUNC_SPLASH_FAILED,
                                        getUnionSlotID(activity, slotID) + "#" + err
                                );
                                removeContainerViewAndDestroyAD();
                            }

                            // Detaches the splash container from the content view, then empties
                            // the slot through removeAndDestroyADBySlotID. Any exception is logged
                            // here instead of being passed back into the SDK callback.
                            private void removeContainerViewAndDestroyAD() {
                                try {
                                    decorView.removeView(splashContainer);
                                    removeAndDestroyADBySlotID(activity, realSlotID);
                                } catch (Exception e) {
                                    System.err.println("an error occur while trying to remove the splash container view from its parent view group.");
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                // The container added above becomes the splash's parent view; the ad is then
                // stored under the real slot ID so the cleanup helper can find and destroy it.
                splashAD.loadAndPresent(splashContainer, -1);
                adMap.put(realSlotID, splashAD);


            }
        });
    }
}
