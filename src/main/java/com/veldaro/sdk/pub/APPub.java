/*
 * Runs one module instance, held in a static field by init, that connects channel SDKs
 * (DKPlatform, HMSAgent, HyDJ, SingleOperateCenter, GameCenterSDK, JGSDK, VivoUnionSDK) to the
 * game's lifecycle. It also exposes static calls for redeem codes, IAP lists and order checks.
 * Every SDK call is gated on an SdkClassProbe check. The channel named in PubConfig decides which
 * SDK is set up once config is fetched, while the Huawei connection starts from the constructor
 * hook. Network calls go through CoreUtils.requestAPI with a VolleyListener whose callbacks turn
 * server JSON into listener callbacks, and exitGame uses the first SDK present in a fixed order
 * before falling back to a direct exit.
 */
package com.veldaro.sdk.pub;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.SingleOperateCenter;
import cn.m4399.recharge.RechargeOrder;

import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.APFuncModule;
import com.veldaro.sdk.core.others.ErrorCodes;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.core.utils.VolleyListener;
import com.veldaro.sdk.pub.activity.AppicPayActivity;
import com.veldaro.sdk.pub.listener.APIAPListener;
import com.veldaro.sdk.pub.listener.APOrderCheckListener;
import com.veldaro.sdk.pub.listener.APRedeemListener;
import com.veldaro.sdk.pub.utils.PubConfig;
import com.veldaro.sdk.pub.utils.SdkClassProbe;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.pay.OrderResult;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.pld.paysdk.old.JGSDK;
import com.pld.paysdk.old.common.JGCallBackListener;
import com.pld.paysdk.old.model.UserEntity;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main class for third party sdk initialization and some third party sdk operations.
 */

public class APPub extends APFuncModule {


    private static final String LOG_TAG = "APPub";

    /**
     * A single instance of APPub
     */
    private static APPub instance;

    /**
     * Initialize APPub instance with activity, appID and channelID.
     *
     * @param activity
     */

    @Keep
    public synchronized static void init(Activity activity, String appID, String channelID) {
        // Calling init again destroys the previous module before replacing it, so the static field
        // only ever holds one live instance.
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
        // The activity is passed on as the module's context.
        instance = new APPub(activity, appID, channelID);

        Log.i(LOG_TAG, "init: ***************************");
        // The logged channel comes from APCore.getChannelID, not from the channelID argument.
        Log.i(LOG_TAG, "init: appID: " + appID + ", channelID: " + APCore.getChannelID(activity));
        Log.i(LOG_TAG, "init: ***************************");
    }

    /**
     * Initialization with given appID and channelID.
     */
    public APPub(Context context, String appID, String channelID) {
        super(context, appID, channelID, true);
    }


    /**
     * Paired with activityOnPause: resumes Baidu statistics and shows the Huawei float window,
     * each only when that SDK's classes are present.
     */
    @Override
    protected void activityOnResume(Activity activity) {
        LogUtils.i(LOG_TAG, "activity resume.");
        if (SdkClassProbe.isDuokuSdkPresent()) {
            DKPlatform.getInstance().resumeBaiduMobileStatistic(APCore.getContext());
        }

        if (SdkClassProbe.isHuaweiSdkPresent()) {
            HMSAgent.Game.showFloatWindow(activity);
        }
    }

    /**
     * Mirror of activityOnResume: pauses Baidu statistics and hides the Huawei float window, under
     * the same presence checks.
     */
    @Override
    protected void activityOnPause(Activity activity) {
        LogUtils.i(LOG_TAG, "activity pause.");
        if (SdkClassProbe.isDuokuSdkPresent()) {
            DKPlatform.getInstance().pauseBaiduMobileStatistic(APCore.getContext());
        }

        if (SdkClassProbe.isHuaweiSdkPresent()) {
            HMSAgent.Game.hideFloatWindow(activity);
        }
    }

    @Override
    protected String getModuleConfigType() {
        return PubConfig.CONFIG_NAME;
    }

    /**
     * Using redeem code to get some gold coins or commodities.
     */
    @Keep
    public static void redeemCode(final Activity activity, final String code, final APRedeemListener listener) {
        LogUtils.i(LOG_TAG, "try to use this redeem code...");

        // A null listener is rejected up front because every outcome below, including the early
        // failures, is reported only through it.
        if (listener == null) {
            throw new RuntimeException("listener should not be null");
        }

        PubConfig config = PubConfig.getInstance(activity);


        // Redeeming needs both the voucher switch and the redeem API URL from PubConfig; when the
        // switch is off the call ends with code 55002 and no request is sent.
        boolean voucherEnabled = config.isVoucherEnabled();
        String voucherRedeemApi = config.getVoucherRedeemApi();

        if (!voucherEnabled) {
            listener.redeemFailed(code, 55002, ErrorCodes.getErrorMsg(55002));
            return;
        }

        // The request sends the IMEI as udid, and reading it needs READ_PHONE_STATE. Without that
        // permission a non-cancelable tip dialog is shown and the call fails at once with 55010,
        // so the caller has to invoke redeemCode again after the user grants it.
        if (!CoreUtils.isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            //request permission
            boolean isSilenceDenied = CoreUtils.isPermissionSilenceDenied(activity, Manifest.permission.READ_PHONE_STATE);
            final Dialog dialog = new Dialog(activity, R.style.appic_paySelectDialog);
            View view = activity.getLayoutInflater().inflate(R.layout.appic_pub_permission_tips, null);
            Button button = (Button) view.findViewById(R.id.appic_pub_permission_tips_grantBtn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //if permission is silence denied, then goto setting to grant it.
                    if (isSilenceDenied) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK starts the settings screen as its own task; the
                        // toast tells the user to open the permissions entry and allow the phone
                        // permission.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

                        // A failure to open settings is only printed; the dialog is still
                        // dismissed below.
                        try {
                            activity.startActivity(intent);
                            Toast.makeText(activity, "请点击'权限'条目，允许'电话'权限", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CoreUtils.requestPermissions(activity, Manifest.permission.READ_PHONE_STATE);
                    }
                    // Dismissal follows either branch, so the dialog closes after a single tap.
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();

            listener.redeemFailed(code, 55010, ErrorCodes.getErrorMsg(55010));
            return;
        }

        //do request redeem api
        CoreUtils.requestAPI(activity, voucherRedeemApi, true,
                CoreUtils.buildMap(new String[]{"redeem_code", "udid"}, new Object[]{code, CoreUtils.getIMEI(activity)}),
                new VolleyListener<String>() {
                    // Created in before and dismissed in after, so it spans the whole request.
                    private ProgressDialog progressDialog;

                    @Override
                    public void success(String response) {
                        parseRedeemResponse(response);
                    }

                    @Override
                    public void error(String errorMessage) {
                        // Transport failures map to 59994, kept apart from a server rejection
                        // (59998) and an unparsable body (59993).
                        listener.redeemFailed(code, 59994, ErrorCodes.getErrorMsg(59994));
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void before() {
                        // A non-cancelable progress dialog blocks the activity while the request
                        // runs.
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("处理中，请稍候...");
                        progressDialog.show();
                    }

                    @Override
                    public void after() {
                        progressDialog.dismiss();
                    }

                    // Success needs an integer code of 200 and a data object, which is converted
                    // to a map for redeemSuccess. Any other code gives 59998, and a missing key or
                    // malformed JSON raises JSONException, which becomes 59993.
                    public void parseRedeemResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 200) {
                                Map<String, Object> data = CoreUtils.jsonToMap(jsonObject.getJSONObject("data"));
                                listener.redeemSuccess(code, data);
                            } else {
                                listener.redeemFailed(code, 59998, ErrorCodes.getErrorMsg(59998));
                            }

                        } catch (JSONException e) {
                            listener.redeemFailed(code, 59993, ErrorCodes.getErrorMsg(59993));
                        }
                    }
                });
    }

    /**
     * Get IAP list for channel, polling the config until it is loaded or the timeout expires.
     *
     * @param timeout  timeout in millisecond
     */
    @Keep
    public static void loadIAPList(Activity activity, long timeout, final APIAPListener listener) {

        // A missing activity or application context is reported through the listener as 59993
        // before any timer starts.
        if (activity == null || activity.getApplicationContext() == null) {
            listener.failed(59993, ErrorCodes.getErrorMsg(59993));
            return;
        }

        if (listener == null) {
            throw new RuntimeException("APIAPListener must not be null");
        }

        // Only the application context is captured by the timer, and PubConfig is read through it
        // on every tick.
        final Context appContext = activity.getApplicationContext();

        // Polls PubConfig every 1500 ms until it is non-empty or the timeout runs out. With a
        // timeout of 6000 ms, for example, the config gets roughly four checks before onFinish
        // reports 55011.
        CountDownTimer countDownTimer = new CountDownTimer(timeout, 1500) {
            // Guards the listener so that deliver and onTimeout together produce at most one
            // callback.
            boolean handled = false;

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick re-reads PubConfig.getInstance, so config that becomes non-empty
                // between ticks is picked up on the next tick.
                checkConfig();
            }

            @Override
            public void onFinish() {
                onTimeout();
            }

            private void checkConfig() {
                PubConfig pubConfig = PubConfig.getInstance(appContext);
                // Once config is loaded, the first cashier's IAPs are delivered, or an empty list
                // when there are no cashiers. The cancel call then stops further ticks and the
                // finish callback.
                if (pubConfig.isNotEmpty()) {
                    List<PubConfig.PaymentCashier> paymentCashiers = pubConfig.getPaymentCashiers();
                    if (paymentCashiers != null && paymentCashiers.size() > 0) {
                        deliver(paymentCashiers.get(0).getIaps());
                    } else {
                        deliver(new ArrayList<APIAP>());
                    }
                    cancel();
                }
            }

            private void onTimeout() {
                if (handled) {
                    return;
                }
                // The flag is set before calling out, so a deliver that comes later does nothing.
                handled = true;
                listener.failed(55011, ErrorCodes.getErrorMsg(55011));
            }

            private void deliver(List<APIAP> iaps) {
                if (handled) {
                    return;
                }
                handled = true;
                listener.success(iaps);
            }
        };
        countDownTimer.start();
    }

    /**
     * check whether order payment complete.
     */
    @Keep
    public static void checkOrder(Context context, final String orderID, final APOrderCheckListener listener) {
        // Both arguments are mandatory; failures to reach or parse the server come back as
        // checkFailed rather than as exceptions.
        if (context == null) {
            throw new RuntimeException("context must not be null");
        }
        if (listener == null) {
            throw new RuntimeException("APOrderCheckListener must not be null");
        }

        // The verify API URL is read from config through APCore's context, while the request
        // itself uses the caller's context.
        String checkOrderApi = PubConfig.getInstance(APCore.getContext()).getPaymentVerifyApi();
        LogUtils.i(LOG_TAG, "start order check request: checkedOrderID: " + orderID);
        // Sends the order ID as trade_no together with the module's app ID.
        CoreUtils.requestAPI(context, checkOrderApi, true,
                CoreUtils.buildMap(new String[]{"trade_no", "appid"}, new Object[]{orderID, APCore.getAppID()}),
                new VolleyListener<String>() {

                    @Override
                    public void success(String response) {
                        parseCheckResponse(response);
                    }

                    @Override
                    public void error(String errorMessage) {
                        // Any transport error, whatever its message, reports checkFailed for this
                        // order.
                        listener.checkFailed(orderID);
                    }

                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void before() {

                    }

                    @Override
                    public void after() {

                    }

                    // The code is read with getString, so a numeric 200 also matches because
                    // org.json converts numbers to strings. With code 200 the status field picks
                    // the callback: 0 not completed, 1 completed, 2 already checked, and any other
                    // status calls no listener method. A non-200 code counts as not completed, and
                    // any exception becomes checkFailed.
                    public void parseCheckResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("code").equals("200")) {
                                int status = jsonObject.getInt("status");
                                switch (status) {
                                    case 0:
                                        listener.orderNotCompleted(orderID);
                                        break;
                                    case 1:
                                        listener.orderCompleted(orderID);
                                        break;
                                    case 2:
                                        listener.orderHasAlreadyCheckedBefore(orderID);
                                        break;
                                }
                            } else {
                                listener.orderNotCompleted(orderID);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.checkFailed(orderID);
                        }

                    }
                });
    }

    /**
     * Constructor hook that starts only the Huawei connection; SDKs that need fetched channel
     * values start in stuffAfterConfigFetched.
     */
    @Override
    protected void stuffInConstructor() {
        //init huawei sdk
        initHuaweiSdk();
    }

    /**
     * Only an OrderRequest triggers a Huawei order lookup; other types are ignored, and the lookup
     * result is only logged.
     */
    private static void queryHuaweiOrderDetail(Object data) {
        if (data instanceof OrderRequest) {
            HMSAgent.Pay.getOrderDetail((OrderRequest) data, new GetOrderHandler() {
                @Override
                public void onResult(int rst, OrderResult data) {
                    Log.i(LOG_TAG, "onResult: ");
                }
            });
        }
    }

    /**
     * Called from stuffInConstructor and again from its own connect callback, so each retry issues
     * a fresh HMSAgent.connect with APCore's current activity.
     */
    private void initHuaweiSdk() {
        if (SdkClassProbe.isHuaweiSdkPresent()) {
            HMSAgent.connect(APCore.getActivity(), new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    LogUtils.i(LOG_TAG, "huawei sdk connect result: " + rst);
                    // retry the connection on these result codes
                    if (rst == 13 || rst == 8) {
                        initHuaweiSdk();
                    } else {
                        // The float window is shown only while APCore still has an activity; the
                        // update check and game login follow in either case, and their results are
                        // only logged.
                        if (APCore.getActivity() != null) {
                            HMSAgent.Game.showFloatWindow(APCore.getActivity());
                        }
                        HMSAgent.checkUpdate(APCore.getActivity(), new CheckUpdateHandler() {
                            @Override
                            public void onResult(int rst) {

                            }
                        });
                        HMSAgent.Game.login(new LoginHandler() {
                            @Override
                            public void onResult(int retCode, GameUserData gameUserData) {
                                Log.i(LOG_TAG, "onResult: " + retCode);
                            }

                            @Override
                            public void onChange() {

                            }
                        }, 1);

                    }
                }
            });
        }
    }

    /**
     * Reads the channel name and credentials from PubConfig and starts only the matching SDK, and
     * only if its classes are present.
     */
    private void initThirdPartySdk() {
        LogUtils.i(LOG_TAG, "init third party sdk");
        PubConfig pubConfig = PubConfig.getInstance(APCore.getContext());

        String channelName = pubConfig.getChannelName();
        String channelAppId = pubConfig.getChannelAppId();
        String channelAppSecret = pubConfig.getChannelAppSecret();
        String channelAppKey = pubConfig.getChannelAppKey();

        LogUtils.i(LOG_TAG, "channelName: " + channelName);
        // A switch on a null String throws NullPointerException, so a missing channel name ends
        // here with nothing started.
        if (channelName == null) {
            return;
        }

        // The huawei, meizu and vivo cases do nothing here; Huawei connects from
        // stuffInConstructor and Vivo is started by PubAPApplicationInvoker. A name with no
        // matching case also does nothing.
        switch (channelName) {
            case "baidu":
                if (SdkClassProbe.isDuokuSdkPresent()) {
                    LogUtils.i(LOG_TAG, "bdgame sdk init...");
                    // Exceptions from the Baidu init are caught and printed, so they do not
                    // propagate out of initThirdPartySdk.
                    try {
                        DKPlatform.getInstance().bdgameInit(APCore.getActivity(), new IDKSDKCallBack() {
                            @Override
                            public void onResponse(String s) {
                                LogUtils.i(LOG_TAG, "bdgame init complet, reuslt: " + s);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "xiaomi":
                // Xiaomi receives the channel app ID and key; channelAppSecret is not passed.
                initXiaomiSdk(channelAppId, channelAppKey);
                break;
            case "huawei":
                break;
            case "4399":
                if (SdkClassProbe.is4399SdkPresent()) {
                    LogUtils.i(LOG_TAG, "4399 sdk init");

                    // The operate-center config is built before center.init, using channelAppKey
                    // as the game key and the app's display name from CoreUtils.
                    SingleOperateCenter center = SingleOperateCenter.getInstance();
                    // 进入游戏前，初始化游戏配置
                    new OperateCenterConfig.Builder(APCore.getContext())
                            .setDebugEnabled(false) // 关闭日志
                            .setOrientation(0) // 设置登录||充值界面方向
                            .setSupportExcess(false) // 设置登录界面游戏是否支持超出边框
                            .setGameKey(channelAppKey)
                            .setGameName(CoreUtils.getAppName(APCore.getContext())) // 设置游戏名字
                            .build();
                    //初始化
                    center.init(APCore.getActivity(), new SingleOperateCenter.SingleRechargeListener() {
                        // A finished recharge is forwarded to AppicPayActivity.sendPayResult,
                        // tagged with channel "4399", the result string and the success flag.
                        @Override
                        public void onRechargeFinished(boolean succeed, String result) {
                            //回调充值结果
                            AppicPayActivity.sendPayResult(APCore.getContext(), "4399", result, succeed);
                        }

                        // This always returns false, whatever the order.
                        @Override
                        public boolean notifyDeliverGoods(boolean succeed, RechargeOrder order) {
                            //回调服务器发货结果
                            return false;
                        }
                    });
                }
                break;
            case "meizu":
                break;
            case "oppo":
                if (SdkClassProbe.isNearMeSdkPresent()) {
                    LogUtils.i(LOG_TAG, "oppo sdk init.");
                    // The NearMe SDK is started with channelAppSecret and APCore's current
                    // activity.
                    GameCenterSDK.init(channelAppSecret, APCore.getActivity());
                }
                break;
            case "pailedi":
                if (SdkClassProbe.isPldSdkPresent()) {
                    LogUtils.i(LOG_TAG, "pld sdk init, appid:" + channelAppId + ",channelID:" + channelAppSecret);
                    // The logged "channelID" is channelAppSecret. All three credentials go to
                    // Initialization, and the init callback calls Login whatever enum it receives,
                    // so login always follows init.
                    JGSDK.getInstance().Initialization(APCore.getActivity(), channelAppId, channelAppSecret, channelAppKey, new JGCallBackListener() {
                        @Override
                        public void InitListener(JGCallBackEnum jgCallBackEnum, String s) {
                            LogUtils.i(LOG_TAG, "pld init callback: " + s);
                            JGSDK.getInstance().Login();
                        }

                        @Override
                        public void LoginListener(JGCallBackEnum jgCallBackEnum, String s, UserEntity userEntity) {
                            LogUtils.i(LOG_TAG, "pld login callback: " + s);
                        }

                        @Override
                        public void LogoutListener(JGCallBackEnum jgCallBackEnum, String s) {

                        }
                    });
                }
                break;
            case "vivo":
                break;
        }
    }

    /**
     * Only the Baidu SDK takes part; without it the call only logs, and exceptions from
     * bdgamePause are logged and swallowed.
     */
    @Keep
    public static void pauseGame(final Activity activity) {
        LogUtils.i(LOG_TAG, "pauseGame...");

        if (SdkClassProbe.isDuokuSdkPresent()) {
            LogUtils.i(LOG_TAG, "baidu sdk exists, pause game using baidu sdk");
            try {
                DKPlatform.getInstance().bdgamePause(activity, new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String s) {
                        LogUtils.i(LOG_TAG, "baidu sdk pause invoke complete, response: " + s);
                    }
                });
            } catch (Exception e) {
                LogUtils.i(LOG_TAG, "an error occur while trying to invoke pauseGame using baidu sdk: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries exit flows in a fixed order (Baidu, Oppo, Vivo, then Pailedi) and uses only the first
     * SDK present; every branch returns, so later SDKs are never asked.
     */
    @Keep
    public static void exitGame(final Activity activity) {
        LogUtils.i(LOG_TAG, "exitGame...");
        if (SdkClassProbe.isDuokuSdkPresent()) {
            LogUtils.i(LOG_TAG, "baidu sdk exists, exist game using baidu sdk.");
            try {
                // The game exits only from the SDK's response callback; if bdgameExit throws, it
                // exits directly instead.
                DKPlatform.getInstance().bdgameExit(activity, new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String s) {
                        LogUtils.i(LOG_TAG, "baidu sdk exit invoke complete, response: " + s);
                        CoreUtils.exitGame(activity);
                    }
                });
            } catch (Exception e) {
                LogUtils.i(LOG_TAG, "an error occur while trying to exit game using baidu sdk, error:" + e.getMessage());
                e.printStackTrace();
                CoreUtils.exitGame(activity);
            }
            return;
        }

        if (SdkClassProbe.isNearMeSdkPresent()) { // Oppo sdk
            LogUtils.i(LOG_TAG, "oppo sdk exists, exit game using oppo sdk.");
            try {
                // Oppo's exit flow calls CoreUtils.exitGame from its callback; an exception falls
                // back to a direct exit.
                GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
                    @Override
                    public void exitGame() {
                        CoreUtils.exitGame(activity);
                    }
                });
            } catch (Exception e) {
                LogUtils.i(LOG_TAG, "an error occur while trying to exit game using oppo sdk, error: " + e.getMessage());
                e.printStackTrace();
                CoreUtils.exitGame(activity);
            }
            return;
        }

        if (SdkClassProbe.isVivoSdkPresent()) {
            LogUtils.i(LOG_TAG, "vivo sdk exists,exit game using vivo sdk.");
            try {
                // Vivo's exit can be cancelled by the user, in which case onExitCancel only logs
                // and the game keeps running.
                VivoUnionSDK.exit(activity, new VivoExitCallback() {
                    @Override
                    public void onExitCancel() {
                        LogUtils.i(LOG_TAG, "vivo exit cancel...");
                    }

                    @Override
                    public void onExitConfirm() {
                        LogUtils.i(LOG_TAG, "vivo sdk exit confirm...");
                        CoreUtils.exitGame(activity);
                    }
                });
            } catch (Exception e) {
                LogUtils.i(LOG_TAG, "an error occur while trying to exit game using vivo sdk, error: " + e.getMessage());
                e.printStackTrace();
                CoreUtils.exitGame(activity);
            }
            return;
        }

        if (SdkClassProbe.isPldSdkPresent()) {
            LogUtils.i(LOG_TAG, "pld sdk exists, logout using pld sdk.");
            try {
                // A logout failure is logged, and the exit below happens either way.
                JGSDK.getInstance().Logout();
            } catch (Exception e) {
                LogUtils.i(LOG_TAG, "an error occur while trying to logout using pld sdk: " + e.getMessage());
                e.printStackTrace();
            }
            CoreUtils.exitGame(activity);
            return;
        }


        LogUtils.i(LOG_TAG, "no third party sdk exists, directly exit.");
        CoreUtils.exitGame(activity);
    }

    /**
     * Called from initXiaomiSdk before onMainActivityCreate; HyDJ.init receives the channel app ID
     * and key, and both callbacks only log.
     */
    @Keep
    private void onCreate(String appID, String appKey) {
        // 游戏启动的时候调用
        HyDJ.init(APCore.getContext(), appID, appKey, new InitCallback() {
            @Override
            public void onInitCompleted() {
                LogUtils.i(LOG_TAG, "xiaomi sdk init completed.");
            }

            @Override
            public void onInitFail(String s) {
                LogUtils.i(LOG_TAG, "xiaomi sdk init failed.");
            }
        });
    }


    /**
     * Runs HyDJ.init through onCreate first, then reports the main activity creation to HyDJ using
     * APCore's current activity.
     */
    private void initXiaomiSdk(String appID, String appKey) {
        if (SdkClassProbe.isXiaomiSdkPresent()) {
            LogUtils.i(LOG_TAG, "xiaomi sdk init with appID:" + appID);

            //游戏启动时调用
            onCreate(appID, appKey);

            //游戏启动时调用
            HyDJ.getInstance().onMainActivityCreate(APCore.getActivity());

        }
    }

    /**
     * Channel SDK setup reads the channel name and keys from PubConfig, so it runs in this hook
     * rather than at construction.
     */
    @Override
    protected void stuffAfterConfigFetched() {

        initThirdPartySdk();

    }
}
