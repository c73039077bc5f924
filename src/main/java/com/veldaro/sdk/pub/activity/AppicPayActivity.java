/*
 * Runs one payment attempt in its own activity. startPay packs the method name, order data and the
 * caller's orientation into an intent. onCreate reads them, registers a result receiver, sets up
 * the WebView, and then calls doPay, which either opens a pay page or calls one vendor SDK, chosen
 * by the method string. Web methods stay open until the close button or a matching broadcast,
 * while most SDK paths finish from their own callbacks; "xiaomi" first shows a channel-picking
 * dialog, and "4399" waits for the broadcast. sendPayResult broadcasts within the app's package,
 * and handlePayResult finishes the activity only when the method and order ID match the pending
 * request.
 */
package com.veldaro.sdk.pub.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.SingleOperateCenter;

import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.pub.APIAP;
import com.veldaro.sdk.pub.R;
import com.veldaro.sdk.pub.bean.PayAliwapData;
import com.veldaro.sdk.pub.bean.PayBaseData;
import com.veldaro.sdk.pub.bean.PayHuaweiData;
import com.veldaro.sdk.pub.bean.PayOppoData;
import com.veldaro.sdk.pub.bean.PayVivoData;
import com.veldaro.sdk.pub.bean.PayWXData;
import com.veldaro.sdk.pub.bean.PayWXWapData;
import com.veldaro.sdk.pub.utils.PubConfig;
import com.veldaro.sdk.pub.utils.SdkClassProbe;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.pld.paysdk.old.JGSDK;
import com.pld.paysdk.old.common.JGCallBackListener;
import com.pld.paysdk.old.common.JGCallPayListener;
import com.pld.paysdk.old.model.PayInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.PayResultCallback;
import com.xiaomi.hy.dj.purchase.FeePurchase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppicPayActivity extends Activity {
    private static final String TAG = "AppicPayActivity";

    public static final String EXTRA_PAY_METHOD = "appic_pay_method";
    public static final String EXTRA_PAY_DATA = "appic_pay_data";
    public static final String EXTRA_PAY_PORTRAIT = "appic_pay_portrait";

    /**
     * These keys are read only by the receiver in registerResultReceiver, and only sendPayResult
     * writes them, always together with PAY_RESULT_ACTION.
     */
    private static final String EXTRA_RESULT_METHOD = "appic_pay_result_method";
    private static final String EXTRA_RESULT_ORDER_ID = "appic_pay_result_orderid";
    private static final String EXTRA_RESULT_SUCCESS = "appic_pay_result_result";
    private static final String PAY_RESULT_ACTION = "com.veldaro.sdk.android.pub_PAY_RESULT";

    private WebView payWebView;
    private TextView tipsView;
    private String payMethod;
    /**
     * Each pay method casts this to the bean type it expects, so the caller must pass the subtype
     * that matches payMethod or a ClassCastException is thrown.
     */
    private Serializable payData;
    private boolean activityPortrait;
    boolean forceLandscape; // 表明是不是强制换成横屏的
    private BroadcastReceiver resultReceiver;

    /**
     * 广播支付结果，通知正在等待该订单的支付界面结束。
     */
    public static void sendPayResult(Context context, String payMethod, String orderID, boolean isSuccess){
        // setPackage limits delivery to receivers in this app's own package, so the receiver
        // registered by a running pay screen gets the result and other apps do not.
        Intent intent = new Intent(PAY_RESULT_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_RESULT_METHOD, payMethod);
        intent.putExtra(EXTRA_RESULT_ORDER_ID, orderID);
        intent.putExtra(EXTRA_RESULT_SUCCESS, isSuccess);
        context.sendBroadcast(intent);
    }

    public static void startPay(Activity activity, String payMethod, Serializable payData){
        // payData.toString() runs before anything else, so a null payData throws
        // NullPointerException and no activity is started.
        LogUtils.i(TAG, "startPay with method: " + payMethod + ", payData: " + payData.toString());
        Intent intent = new Intent(activity, AppicPayActivity.class);
        intent.putExtra(EXTRA_PAY_METHOD, payMethod);
        intent.putExtra(EXTRA_PAY_DATA, payData);
        // The caller's orientation is taken here, at launch time, because the pay screen cannot
        // see the calling activity afterwards.
        intent.putExtra(EXTRA_PAY_PORTRAIT, CoreUtils.isActivityPortrait(activity));
        activity.startActivity(intent);
    }

    private void configureCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run first because the orientation check below dereferences payMethod, so a
        // missing EXTRA_PAY_METHOD throws NullPointerException here.
        readIntentExtras();
        setContentView(R.layout.appic_pay_paying);
        // Only "4399" forces landscape, and only when the screen is not already landscape: a
        // portrait screen with "4399" sets forceLandscape, while a portrait screen with "vivo"
        // leaves it false.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && payMethod.equals("4399")){
            forceLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The receiver and views are set up before doPay, so a broadcast sent during payment is
        // caught and payWebView exists for the web methods.
        registerResultReceiver();
        configureCookies();
        initViews();
        if (forceLandscape){
            // 强制横屏时延迟100毫秒再发起支付
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doPay();
                }
            }, 100);
        } else {
            doPay();
        }
    }

    /**
     * 注册支付结果的广播接收器，收到匹配本次支付的结果后结束此界面
     */
    private void registerResultReceiver() {
        IntentFilter intentFilter =  new IntentFilter(PAY_RESULT_ACTION);
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null){
                    return;
                }
                String payMethod = intent.getStringExtra(EXTRA_RESULT_METHOD);
                String orderID = intent.getStringExtra(EXTRA_RESULT_ORDER_ID);
                boolean isSuccess = intent.getBooleanExtra(EXTRA_RESULT_SUCCESS, false);
                handlePayResult(payMethod, orderID, isSuccess);
            }
        };
        registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Filters a broadcast result: for example, ("vivo", "A1") while this screen pays vivo order
     * "A1" finishes it, but ("vivo", "B2") or ("oppo", "A1") are ignored. A null method or order
     * ID is dropped before any comparison.
     */
    private void handlePayResult(String payMethod, String orderID, boolean isSuccess) {
        if (payMethod == null || orderID == null){
            LogUtils.i(TAG, "pay result received from broadcast receiver is invalid, just ignore it.");
            return;
        }
        LogUtils.i(TAG, "received pay result info from broadcast: payMethod: " + payMethod +
                ", orderID: " + orderID + ", isSuccess: " + isSuccess);
        // For "4399" the order ID is not compared, so any "4399" result with a non-null order ID
        // finishes a "4399" pay screen.
        if (payMethod.equals(this.payMethod) &&
                (orderID.equals(((PayBaseData) payData).getOrderId()) ||
                        payMethod.equals("4399"))){
            // The receiver is removed before finish so no later broadcast reaches a finishing
            // screen; onDestroy unregisters again, and that second call's exception is caught.
            unregisterResultReceiver();
            LogUtils.i(TAG, "received pay result match this specific pay request, " +
                    "finish this activity to go to the 'pay result querying process'");
            finish();
            return;
        }
        LogUtils.i(TAG, "received pay result do not match this pay request, just ignore it.");
    }

    private void unregisterResultReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
            // registered, and catching it lets this method run twice without harm.
            unregisterReceiver(resultReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        payMethod = intent.getStringExtra(EXTRA_PAY_METHOD);
        payData = intent.getSerializableExtra(EXTRA_PAY_DATA);
        activityPortrait = intent.getBooleanExtra(EXTRA_PAY_PORTRAIT, false);
    }

    /**
     * 执行实际的支付流程
     */
    private void doPay() {
        LogUtils.i(TAG, "do real pay stuff using method: " + payMethod);
        // The string switch dereferences payMethod, and each case must match the exact method name
        // sent by startPay.
        switch (payMethod) {
            case "weixin_h5":
                payWeixinH5();
                break;
            case "weixin_wap":
                payWeixinWap();
                break;
            case "alipay_wap":
                payAlipayWap();
                break;
            case "huawei":
                payHuawei();
                break;
            case "vivo":
                payVivo();
                break;
            case "oppo":
                payOppo();
                break;
            case "xiaomi":
                // "xiaomi" does not pay right away; payment starts only after the user picks a
                // channel in the dialog.
                showCashierDialog();
                break;
            case "baidu":
                payBaidu();
                break;
            case "pailedi":
                payPailedi();
                break;
            case "4399":
                pay4399();
                break;
            // An unknown method shows its name in a toast and closes the screen, so no payment is
            // attempted.
            default: {
                LogUtils.i(TAG, "can not handle this pay method, finish.");
                Toast.makeText(this, "不支持的支付方式：" + payMethod, Toast.LENGTH_SHORT).show();
                finish();
            }
            break;
        }
    }

    private void pay4399() {
        PayBaseData payBaseData = (PayBaseData) payData;
        // This is integer division, so the fractional part is dropped: a price of 1999 becomes 19,
        // and 50 becomes 0.
        int money = payBaseData.getPrice() / 100;
        String goodsName = payBaseData.getProductName();
        // No callback is passed, so this screen stays open until a "4399" broadcast reaches
        // handlePayResult or the close button is pressed.
        SingleOperateCenter.getInstance().recharge(this,  money + "", goodsName, payBaseData.getOrderId());
    }

    /**
     * 华为支付
     */
    private void payHuawei() {
        final PayHuaweiData data = (PayHuaweiData) payData;
        // If the SDK classes are missing, the screen closes quietly without a toast or a result.
        if (!SdkClassProbe.isHuaweiSdkPresent()){
            finish();
            return;
        }

        PayReq payReq = new PayReq();
        payReq.productName = data.getProductName();
        payReq.productDesc = data.getProductDesc();
        payReq.merchantId = data.getMerchantId();
        payReq.applicationID = data.getApplicationId();
        payReq.amount = data.getAmount();
        payReq.requestId = data.getRequestId();
        payReq.country = data.getCountry();
        payReq.currency = data.getCurrency();
        payReq.sdkChannel = data.getSdkChannel();
        // Unlike the other fields, the merchant name comes from PubConfig and not from the order
        // data.
        payReq.merchantName = PubConfig.getInstance(APCore.getContext()).getPaymentMerchantName();
        payReq.serviceCatalog = "X6";  // 固定值
        payReq.sign = data.getSign();
        // The callback closes the screen for every retCode, success or not.
        HMSAgent.Pay.pay(payReq, new PayHandler() {

            public void onResult(int retCode, PayResultInfo resultInfo) {
                LogUtils.i(TAG, "huawei pay finish with code:" + retCode + ", resultInfo:" + resultInfo);
                finish();
            }
        });
    }


    /**
     * 百度支付。
     */
    private void payBaidu() {
        PayBaseData payBaseData = (PayBaseData)payData;
        if (!SdkClassProbe.isDuokuSdkPresent()){
            finish();
            return;
        }
        // 读取要支付的道具信息
        APIAP iap = payBaseData.getCashier().getIapById(payBaseData.getProductId());
        // Multiplying by 1.0f forces float division, so 1999 becomes 19.99 instead of 19 before
        // limit2Float is applied.
        float realPrice = CoreUtils.limit2Float(iap.getPrice() * 1.0f / 100);
        GamePropsInfo gamePropsInfo = new GamePropsInfo(iap.getChannelIAPID(),
                realPrice, iap.getProductName(),
                payBaseData.getOrderId());
        // The callback closes the screen whatever result string it receives.
        DKPlatform.getInstance().invokePayCenterActivity(this, gamePropsInfo, new IDKSDKCallBack() {
            public void onResponse(String result) {
                LogUtils.i(TAG, "baidu pay finish with result: " + result);
                finish();
            }
        }, "");
    }


    /**
     * 添加小米充值界面对接的所有支付方式
     */
    private void addXiaomiCashiers(Set<PubConfig.PaymentCashier> set) {
        // 添加微信支付。
        PubConfig.PaymentCashier weixin = new PubConfig.PaymentCashier("xiaomi_wx", "appic_pay_icon_wx", "微信支付");
        // 添加支付宝支付
        PubConfig.PaymentCashier ali = new PubConfig.PaymentCashier("xiaomi_ali", "appic_pay_icon_alipay", "支付宝支付");
        // 添加qq钱包支付
        PubConfig.PaymentCashier qq = new PubConfig.PaymentCashier("xiaomi_qq", "appic_pay_icon_qq", "qq支付");
        // Each provider ID here must equal a case in startXiaomiPay, and each icon name must be a
        // drawable that getDrawableIdentifier can resolve.
        set.add(weixin);
        set.add(ali);
        set.add(qq);
    }

    private void showCashierDialog() {
        final PayBaseData payBaseData = (PayBaseData)payData;
        // 创建支付方式选择弹窗
        final Dialog cashierDialog = new Dialog(this, R.style.appic_paySelectDialog);
        // Back and outside taps do not dismiss the dialog, so only the close button or a channel
        // item can leave it.
        cashierDialog.setCancelable(false);
        PubConfig config = PubConfig.getInstance(APCore.getContext());
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.appic_pay_dialog, null);
        // 准备界面内容
        LinearLayout methodLayout = (LinearLayout) view.findViewById(R.id.appic_pay_dialog_methodLayout);
        TextView contactView = (TextView) view.findViewById(R.id.appic_pay_dialog_contactView);
        TextView productView = (TextView) view.findViewById(R.id.appic_pay_dialog_productView);
        TextView moneyView = (TextView) view.findViewById(R.id.appic_pay_dialog_moneyView);
        TextView titleView = (TextView) view.findViewById(R.id.appic_pay_dialog_titleView);
        contactView.setText(config.getPaymentContactInfo());
        productView.setText(payBaseData.getProductName());
        // Float division keeps the cents, so 1999 shows as 19.99 followed by the configured
        // currency text.
        moneyView.setText(CoreUtils.limit2Float(payBaseData.getPrice() / 100.0f) + config.getPaymentCurrency());
        titleView.setText(config.getPaymentAppName());
        // 关闭按钮的事件处理
        View closeBtn = view.findViewById(R.id.appic_pay_dialog_closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashierDialog.dismiss();
                finish();
            }
        });

        // 展示所有可用的支付方式
        Set<PubConfig.PaymentCashier> cashiers = new HashSet<>();
        addXiaomiCashiers(cashiers);
        for (final PubConfig.PaymentCashier cashier : cashiers) {
            // Inflating with the parent but without attaching gives the item the LinearLayout's
            // layout params, and addView then attaches it once.
            View itemView = layoutInflater.inflate(R.layout.appic_pay_item, methodLayout, false);
            ImageView itemIconView = (ImageView) itemView.findViewById(R.id.appic_pay_item_iconView);
            TextView itemNameView = (TextView) itemView.findViewById(R.id.appic_pay_item_nameView);
            itemNameView.setText(cashier.getProviderName());
            int icon = CoreUtils.getDrawableIdentifier(APCore.getContext(), cashier.getProviderIcon());
            itemIconView.setImageResource(icon);
            methodLayout.addView(itemView);

            // 添加选择此渠道支付的事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the dialog is dismissed here; the screen itself is finished later by
                    // the Xiaomi result callback.
                    cashierDialog.dismiss();
                    startXiaomiPay(cashier.getProvider());
                }
            });
        }
        // 展示弹窗。
        cashierDialog.setContentView(view);
        cashierDialog.show();
    }

    /**
     * pailedi支付。
     */
    private void payPailedi() {
        PayBaseData payBaseData = (PayBaseData)payData;
        if (!SdkClassProbe.isPldSdkPresent()){
            finish();
            return;
        }
        APIAP iap = payBaseData.getCashier().getIapById(payBaseData.getProductId());

        PayInfo payInfo = new PayInfo();
        payInfo.setOrder(payBaseData.getOrderId());
        // This is the same float conversion as payBaidu: 1999 becomes 19.99.
        payInfo.setMoney(CoreUtils.limit2Float(iap.getPrice() * 1.0f / 100));
        payInfo.setProductName(iap.getProductName());
        payInfo.setProductId(iap.getIapID());

        // The gold, role, extra-info and server fields get fixed values, whatever the order is.
        payInfo.setGold("1");
        payInfo.setRolename("1234");
        payInfo.setRoleid("1234");
        payInfo.setExtraInfo("1234");
        payInfo.setServerid("1234");
        // The listener closes the screen for every callBackEnum value.
        JGSDK.getInstance().Pay(this, payInfo, new JGCallPayListener() {
            @Override
            public void PayListener(JGCallBackListener.JGCallBackEnum callBackEnum, String message, String orderId) {
                LogUtils.i(TAG, "pld pay result: orderid:" + orderId + ", msg:" + message);
                finish();
            }

        });
    }

    /**
     * 使用选中的支付方式发起小米支付。
     */
    private void startXiaomiPay(String provider) {
        PayBaseData payBaseData = (PayBaseData) payData;
        FeePurchase feePurchase = new FeePurchase();
        feePurchase.setCpOrderId(payBaseData.getOrderId());
        // Here the raw price is sent without dividing by 100, unlike the amount shown in the
        // dialog.
        feePurchase.setFeeValue("" + payBaseData.getPrice());
        feePurchase.setDisplayName(PubConfig.getInstance(this).getPaymentAppName() + "-"  + payBaseData.getProductName());
        PayResultCallback payResultCallback = new PayResultCallback() {
            @Override
            public void onError(int errorCode, String message) {
                LogUtils.i(TAG, "xiaomi pay failed callback, error msg: " + message + "，errorCode：" + errorCode);
                finish();
            }

            @Override
            public void onSuccess(String message) {
                LogUtils.i(TAG, "xiaomi pay success：" + message);
                finish();
            }
        };

        // An unrecognized provider starts no payment, so the screen stays open until its close
        // button or a matching broadcast.
        switch (provider){
            case "xiaomi_wx":HyDJ.getInstance().wxPay(this, feePurchase, payResultCallback);break;
            case "xiaomi_ali":HyDJ.getInstance().aliPay(this, feePurchase, payResultCallback);break;
            case "xiaomi_qq":HyDJ.getInstance().qqPay(this, feePurchase, payResultCallback);break;
            default:break;
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * oppo支付。
     */
    private void payOppo() {
        // The SDK presence check comes before the try block, so a missing SDK closes the screen
        // without logging.
        if (!SdkClassProbe.isNearMeSdkPresent()){
            finish();
            return;
        }
        try {
            PayOppoData data = (PayOppoData) payData;
            // The fully qualified name is needed because PayInfo is already imported from the
            // pailedi SDK.
            final com.nearme.game.sdk.common.model.biz.PayInfo payInfo = new com.nearme.game.sdk.common.model.biz.PayInfo(
                    data.getOrderId(),
                    data.getProductName(),
                    data.getPrice());
            payInfo.setProductDesc(data.getProductName());
            payInfo.setProductName(data.getProductName());
            // payParam from the order data is passed to the SDK as its callback URL.
            payInfo.setCallbackUrl(data.getPayParam());
            // All three callbacks close the screen, so carrier billing, success and failure all
            // end the same way here.
            GameCenterSDK.getInstance().doSinglePay(this, payInfo, new SinglePayCallback() {
                public void onCallCarrierPay(com.nearme.game.sdk.common.model.biz.PayInfo info, boolean callFromFloatToolBar) {
                    LogUtils.i(TAG, "oppo sdk callback carrier pay called.");
                    finish();
                }

                public void onSuccess(String result) {
                    LogUtils.i(TAG, "oppo sdk callback pay success.");
                    finish();
                }

                public void onFailure(String result, int errorCode) {
                    LogUtils.i(TAG, "oppo sdk callback pay faild." + result);
                    finish();
                }
            });
        } catch (Exception e){
            LogUtils.i(TAG, "an error occur while trying to pay via oppo sdk, error: " + e.getMessage());
            finish();
        }
    }

    /**
     * vivo支付。
     */
    private void payVivo() {
        if (!SdkClassProbe.isVivoSdkPresent()){
            finish();
            return;
        }
        try {
            PayVivoData data = (PayVivoData) payData;
            // The product name is passed for both of the first two arguments, and the price is
            // passed as a string of the raw value.
            VivoPayInfo payInfo = new VivoPayInfo(data.getProductName(),
                    data.getProductName(),
                    "" + data.getPrice(),
                    data.getSign(),
                    data.getToken(),
                    data.getNonce(),
                    null);
            LogUtils.i(TAG, "constructed vivo pay info is: " + payInfo);
            VivoUnionSDK.pay(this, payInfo, new VivoPayCallback() {
                @Override
                public void onVivoPayResult(String orderNumber, boolean success, String errorMsg) {
                    LogUtils.i(TAG, "vivo pay result called, isSuccess: " + success + ", errorCode: " + errorMsg);
                    finish();
                }
            });
        } catch (Exception e){
            LogUtils.i(TAG, "an error occur while trying to pay using vivo sdk, error: " + e.getMessage());
            e.printStackTrace();
            finish();
        }
    }


    /**
     * 微信H5方式，在WebView中打开支付页面，界面保留到点击关闭按钮。
     */
    private void payWeixinH5() {
        // The screen stays open after the page loads, and it closes on the close button or on a
        // matching broadcast.
        payWebView.loadUrl(((PayWXData) payData).getUrl());
    }

    /**
     * 微信wap方式，以商户域名为Referer打开支付页面，界面保留到点击关闭按钮。
     */
    private void payWeixinWap() {
        PayWXWapData data = (PayWXWapData) payData;
        Map<String, String> headers = new HashMap<>();
        // The Referer header carries the order's host, so the pay page is requested as if it came
        // from that host.
        headers.put("Referer", data.getHost());
        payWebView.loadUrl(data.getMwebUrl(), headers);
    }

    /**
     * 支付宝wap方式，在WebView中展示服务器给出的支付表单，界面保留到点击关闭按钮。
     */
    private void payAlipayWap() {
        // A null base URL loads the server's HTML without an origin, and its scripts can run
        // because initViews enables JavaScript.
        payWebView.loadDataWithBaseURL(null, ((PayAliwapData) payData).getAlipayWap(), "text/html", "utf-8", null);
    }

    private void initViews() {
        payWebView = (WebView) findViewById(R.id.appic_pay_paying_webView);
        tipsView = (TextView) findViewById(R.id.appic_pay_paying_tipsView);
        // JavaScript is turned on because all three web pay methods load pages in this WebView.
        payWebView.getSettings().setJavaScriptEnabled(true);
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) pages stay in the WebView; other schemes (weixin://, alipays://) go to their app.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load http and https pages itself.
                    return false;
                }
                // Other schemes are passed to the system as ACTION_VIEW, so an app that handles
                // them can open the payment.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        findViewById(R.id.appic_pay_paying_closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish does not destroy the activity at once, so stopLoading still reaches a
                // live WebView.
                finish();
                payWebView.stopLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregisters on every exit path, such as SDK callbacks and the close button, where
        // the receiver is still registered; if a match already removed it, the exception is
        // caught.
        unregisterResultReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
