/*
 * Runs one in-app purchase from choosing a cashier to a confirmed order. pay checks the config and
 * keeps only cashiers whose provider is one of the known keys. It then either shows a picker
 * dialog or calls startCashierPay directly. startCashierPay sends a preorder request, turns the
 * reply into a per-provider Serializable and hands it to AppicPayActivity.startPay. When the
 * paying activity resumes while orderId is set, recheckOrder polls the completion API up to five
 * times, then reports success or offers retry and give-up buttons. Both paths that report to the
 * listener clear activity and orderId and unregister the lifecycle callbacks.
 */
package com.veldaro.sdk.pub;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldaro.sdk.core.APCore;
import com.veldaro.sdk.core.others.ErrorCodes;
import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.core.utils.LogUtils;
import com.veldaro.sdk.core.utils.VolleyListener;
import com.veldaro.sdk.pub.activity.AppicPayActivity;
import com.veldaro.sdk.pub.bean.PayAliwapData;
import com.veldaro.sdk.pub.bean.PayBaseData;
import com.veldaro.sdk.pub.bean.PayHuaweiData;
import com.veldaro.sdk.pub.bean.PayOppoData;
import com.veldaro.sdk.pub.bean.PayVivoData;
import com.veldaro.sdk.pub.bean.PayWXData;
import com.veldaro.sdk.pub.bean.PayWXWapData;
import com.veldaro.sdk.pub.listener.APPayListener;
import com.veldaro.sdk.pub.utils.PubConfig;
import com.veldaro.sdk.pub.utils.SdkAvailability;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one purchase: tradeNo and iapId are fixed at construction, while the other
 * fields are filled in by pay and the request callbacks.
 */
public class APPay {

    /**
     * Provider keys compared with PaymentCashier.getProvider(); the same strings drive the
     * switches in isCashierAvailable, buildPayParams, getCashierChannel and buildPayData.
     */
    public static final String WEIXIN_H5 = "weixin_h5";
    public static final String WEIXIN_WAP = "weixin_wap";
    public static final String ALIPAY_WAP = "alipay_wap";
    public static final String OPPO = "oppo";
    public static final String VIVO = "vivo";
    public static final String HUAWEI = "huawei";
    public static final String MEIZU = "meizu";
    public static final String XIAOMI = "xiaomi";
    public static final String BAIDU = "baidu";
    public static final String PAILEDI = "pailedi";
    public static final String CASHIER_4399 = "4399";
    private static final String TAG = "APPay";
    /**
     * checkOrderStatus starts at 0, so each recheckOrder sends at most five completion requests.
     * The call whose count reaches 5 reports its fallback result instead of sending a request.
     */
    private static final int MAX_RECHECK_COUNT = 5;
    /**
     * Wait after each failed status check before the next one. Five failures add up to 7.5 s of
     * waiting, plus request time, before the options dialog appears.
     */
    private static final long RECHECK_DELAY_MS = 1500;
    /**
     * Allow-list for filterSupportedCashiers. Any cashier that reaches isCashierAvailable or
     * buildPayParams has a non-null provider from this list, so the String switches on it cannot
     * throw on null.
     */
    private static final List<String> SUPPORTED_CASHIERS = Arrays.asList(WEIXIN_H5, WEIXIN_WAP, ALIPAY_WAP, OPPO, VIVO,
            HUAWEI, MEIZU, XIAOMI, BAIDU, PAILEDI, CASHIER_4399);
    /**
     * Cashier chosen in startCashierPay. It is stored just before buildPayData runs because the
     * parse methods read this field.
     */
    private PubConfig.PaymentCashier cashier;
    private Activity activity;
    /**
     * Price in hundredths of the display unit, read from the first cashier's IAP in pay. For
     * example, 650 is divided to 6.5 for the dialog, and integer division makes it 6 for the 4399
     * cashier.
     */
    private int price;
    private String productName;
    /**
     * Server order id from the preorder reply. It is non-null only between a successful preorder
     * and the end of the purchase, and it is what lets a resume start recheckOrder.
     */
    private String orderId;
    private APPayListener listener;
    /**
     * Registered in pay on the paying activity's Application. It is removed when the purchase ends
     * or that activity is destroyed.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Progress dialog of the status check. recheckOrder refuses to start while this or checkDialog
     * is showing, so repeated resumes or taps don't start parallel polls.
     */
    private Dialog progressDialog;
    private Dialog checkDialog;
    /**
     * Makes sure paySuccess is delivered at most once per instance, even if handleCheckResult sees
     * SUCCESS again.
     */
    private boolean resultNotified = false;
    /**
     * trade no
     */
    private String tradeNo;
    private String iapId;

    /**
     * Rejects a null tradeNo or iapId with a RuntimeException. Later code sends both to the
     * listener and the server without checking them again.
     */
    @Keep
    public APPay(String tradeNo, String iapId) {
        this.tradeNo = tradeNo;
        this.iapId = iapId;
        if (null == tradeNo) {
            throw new RuntimeException("order id must not be null");
        }
        if (null == iapId) {
            throw new RuntimeException("iap id must not be null");
        }
    }

    /**
     * Removes, in place, every cashier whose provider is null or not in SUPPORTED_CASHIERS, and
     * returns the same list. The rejects are gathered first and removed after the loop, because
     * removing while the for-each iterates would throw ConcurrentModificationException.
     */
    private List<PubConfig.PaymentCashier> filterSupportedCashiers(List<PubConfig.PaymentCashier> paymentCashiers) {
        List<PubConfig.PaymentCashier> unsupported = new ArrayList<>();
        for (PubConfig.PaymentCashier cashier : paymentCashiers) {
            if ((cashier.getProvider() == null) || (!SUPPORTED_CASHIERS.contains(cashier.getProvider()))) {
                unsupported.add(cashier);
            }
        }
        paymentCashiers.removeAll(unsupported);
        return paymentCashiers;
    }

    /**
     * Watches only the paying activity. A resume triggers the status check, and destruction
     * detaches this object from the activity so no later check or dialog uses it.
     */
    private void registerLifecycleCallbacks() {
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                // orderId is set only after a successful preorder. Resumes before the pay screen
                // opens, or after the purchase has ended, therefore do nothing.
                if ((activity == APPay.this.activity) && (APPay.this.orderId != null)) {
                    recheckOrder();
                }
            }

            public void onActivityDestroyed(Activity activity) {
                if (activity == APPay.this.activity) {
                    // Unregister before nulling activity, since unregisterLifecycleCallbacks
                    // reaches the Application through activity.
                    unregisterLifecycleCallbacks();
                    APPay.this.activity = null;
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Entry point of the status check, called from a resume of the paying activity or from the
     * recheck button. It shows a non-cancelable progress dialog and starts the polling chain in
     * checkOrderStatus.
     */
    private void recheckOrder() {
        LogUtils.i(TAG, "this order: " + orderId + "'s relied activity resumed or manually click the recheck button, trying to check order status....");
        if (((progressDialog == null) || (!progressDialog.isShowing())) && ((checkDialog == null) || (!checkDialog.isShowing()))) {
            LogUtils.i(TAG, "now start checking order state.");
            // The check always starts at count 0 with UNKNOWN as the fallback, so running out of
            // retries leads to showCheckDialog rather than a failure.
            CHECK_RESULT result = CHECK_RESULT.UNKNOWN;
            progressDialog = new ProgressDialog(this.activity);
            ((ProgressDialog) progressDialog).setMessage("支付结果检查中，请勿关闭该页面...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            checkOrderStatus(0, result);
        } else {
            LogUtils.i(TAG, "this order is still in checking state...");
        }
    }

    /**
     * Ends one polling chain. It dismisses the progress dialog that recheckOrder created, then
     * reports success, reports failure code 55009, or offers the options dialog.
     */
    private void handleCheckResult(CHECK_RESULT result) {
        progressDialog.dismiss();
        switch (result) {
            case SUCCESS:
                if (!resultNotified) {
                    resultNotified = true;
                    listener.paySuccess(iapId, tradeNo);
                }
                // Clearing orderId stops later resumes from starting another check.
                orderId = null;
                unregisterLifecycleCallbacks();
                activity = null;
                break;
            case FAILED:
                notifyPayFailed(55009);
                break;
            case UNKNOWN:
                showCheckDialog();
        }
    }

    /**
     * Lets the user decide when polling was inconclusive. The failed button reports 55009, and the
     * recheck button starts a fresh five-try chain through recheckOrder. The dialog cannot be
     * cancelled, so one of the two must be pressed.
     */
    private void showCheckDialog() {
        LogUtils.i(TAG, "show options dialog...");
        checkDialog = new Dialog(this.activity, R.style.appic_paySelectDialog);
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        View checkView = layoutInflater.inflate(R.layout.appic_pay_check, null);
        TextView phoneView = (TextView) checkView.findViewById(R.id.appic_pay_check_phoneView);
        View failedBtn = checkView.findViewById(R.id.appic_pay_check_failedBtn);
        View recheckBtn = checkView.findViewById(R.id.appic_pay_check_recheckBtn);
        phoneView.setText(PubConfig.getInstance(APCore.getContext()).getPaymentContactInfo());
        failedBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkDialog.dismiss();
                notifyPayFailed(55009);
            }
        });
        recheckBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing first matters, because recheckOrder does nothing while checkDialog is
                // showing.
                checkDialog.dismiss();
                recheckOrder();
            }
        });
        checkDialog.setContentView(checkView);
        checkDialog.setCancelable(false);
        checkDialog.show();
    }

    /**
     * Recursive polling through timer callbacks. For example, with every request failing, calls
     * with counts 0 to 4 each send a request and schedule the next count. The call with count 5
     * then hands defaultResult, which is UNKNOWN, to handleCheckResult.
     */
    private void checkOrderStatus(int checkCount, CHECK_RESULT defaultResult) {
        if (checkCount >= MAX_RECHECK_COUNT) {
            handleCheckResult(defaultResult);
        } else {
            LogUtils.i(TAG, "checking order state...");
            // Captured as final so the anonymous listener and timer can pass the incremented count
            // to the next call.
            final int nextCount = checkCount + 1;
            String url = PubConfig.getInstance(APCore.getContext()).getPaymentCompleteApi();
            CoreUtils.requestAPI(APCore.getContext(), url, true, CoreUtils.buildMap(new String[]{"order_id"}, new Object[]{orderId}), new VolleyListener<String>() {
                public void before() {

                }

                public void handleResponse(String response) {
                    try {
                        // Only a JSON body with code 200 counts as paid. Any other code, a JSON
                        // parse exception or a request error leads to another delayed try.
                        if (new JSONObject(response).getInt("code") == 200) {
                            handleCheckResult(CHECK_RESULT.SUCCESS);
                        } else {
                            scheduleRecheck();
                        }
                    } catch (Exception e) {
                        scheduleRecheck();
                    }
                }

                public void success(String result) {
                    handleResponse(result);
                }

                public void after() {
                }

                public void error(String msg) {
                    scheduleRecheck();
                }

                public void cancel() {
                }

                private void scheduleRecheck() {
                    LogUtils.i(TAG, "trying to recheck this order's state after a delay period");
                    // The delay goes through a timer and the follow-up request is posted to the UI
                    // thread, because handleCheckResult touches dialogs. A paying activity destroyed
                    // meanwhile ends the check, as it ends the resume callbacks.
                    new CountDownTimer(RECHECK_DELAY_MS, 100) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (APPay.this.activity == null) {
                                return;
                            }
                            APPay.this.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    checkOrderStatus(nextCount, CHECK_RESULT.UNKNOWN);
                                }
                            });
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * The catch also absorbs the NullPointerException thrown when activity is already null, for
     * instance when pay fails before assigning it. Callers therefore need not check activity
     * first.
     */
    private void unregisterLifecycleCallbacks() {
        try {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        } catch (Exception e) {
        }
    }

    /**
     * Public entry point. It rejects a null activity or listener, then fails with 55003 if payment
     * is disabled or with 55004 if no supported cashier remains.
     */
    @Keep
    public void pay(Activity activity, APPayListener listener) {
        if ((activity == null) || (listener == null)) {
            throw new RuntimeException("activity and listener must not be null while trying to do pay stuff");
        }
        this.listener = listener;
        PubConfig config = PubConfig.getInstance(activity);
        // activity is still unassigned here, so the unregister step inside notifyPayFailed throws
        // and is swallowed.
        if (!config.isPaymentEnabled()) {
            notifyPayFailed(55003);
            return;
        }
        this.activity = activity;
        registerLifecycleCallbacks();
        // The list returned by the config is filtered in place by filterSupportedCashiers.
        List<PubConfig.PaymentCashier> cashiers = filterSupportedCashiers(config.getPaymentCashiers());
        if (cashiers.size() == 0) {
            notifyPayFailed(55004);
            return;
        }
        // Product name and price come from the first cashier, even when the user later picks
        // another. startCashierPay only checks that the chosen cashier also has this IAP. A
        // missing IAP gives an empty name and price 0.
        APIAP iap = cashiers.get(0).getIapById(iapId);
        productName = (iap == null ? "" : iap.getProductName());
        price = (iap == null ? 0 : iap.getPrice());
        // A single cashier skips the picker and starts payment without a dialog to dismiss.
        if (cashiers.size() > 1) {
            showCashierDialog(cashiers);
        } else {
            startCashierPay(cashiers.get(0), null);
        }
    }

    /**
     * Builds a non-cancelable picker with one row per cashier. Tapping a row starts that cashier's
     * payment and dismisses the picker. The close button reports 55005.
     */
    private void showCashierDialog(List<PubConfig.PaymentCashier> cashiers) {

        final Dialog dialog = new Dialog(this.activity, R.style.appic_paySelectDialog);
        dialog.setCancelable(false);
        PubConfig config = PubConfig.getInstance(APCore.getContext());
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        View cashierView = layoutInflater.inflate(R.layout.appic_pay_dialog, null);
        LinearLayout methodLayout = (LinearLayout) cashierView.findViewById(R.id.appic_pay_dialog_methodLayout);
        TextView contactView = (TextView) cashierView.findViewById(R.id.appic_pay_dialog_contactView);
        TextView productView = (TextView) cashierView.findViewById(R.id.appic_pay_dialog_productView);
        TextView moneyView = (TextView) cashierView.findViewById(R.id.appic_pay_dialog_moneyView);
        TextView titleView = (TextView) cashierView.findViewById(R.id.appic_pay_dialog_titleView);
        contactView.setText(config.getPaymentContactInfo());
        productView.setText(this.productName);
        // price is in hundredths, so it is divided by 100 before formatting and the configured
        // currency text is appended.
        moneyView.setText(CoreUtils.limit2Float(this.price / 100.0F) + config.getPaymentCurrency());
        titleView.setText(config.getPaymentAppName());

        cashierView.findViewById(R.id.appic_pay_dialog_closeBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                notifyPayFailed(55005);
            }
        });
        Iterator<PubConfig.PaymentCashier> iterator = cashiers.iterator();
        while (iterator.hasNext()) {
            // Final local so each row's listener starts payment with its own cashier, not the last
            // one in the loop.
            final PubConfig.PaymentCashier cashier = iterator.next();
            View item = layoutInflater.inflate(R.layout.appic_pay_item, methodLayout, false);
            ImageView iconView = (ImageView) item.findViewById(R.id.appic_pay_item_iconView);
            TextView nameView = (TextView) item.findViewById(R.id.appic_pay_item_nameView);
            nameView.setText(cashier.getProviderName());
            iconView.setImageResource(CoreUtils.getDrawableIdentifier(APCore.getContext(), cashier.getProviderIcon()));
            methodLayout.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startCashierPay(cashier, dialog);

                }
            });
        }


        dialog.setContentView(cashierView);
        dialog.show();
    }

    /**
     * Common failure exit. It reports the code and its message from ErrorCodes, detaches from the
     * activity, and clears orderId so a later resume does not poll.
     */
    private void notifyPayFailed(int code) {
        listener.payFailed(iapId, tradeNo, code, ErrorCodes.getErrorMsg(code));
        unregisterLifecycleCallbacks();
        activity = null;
        orderId = null;
    }

    /**
     * Body of the preorder request. payParams is the provider-specific map from buildPayParams,
     * nested under "params".
     */
    private Map<String, Object> buildOrderParams(String cashierProvider, Map<String, Object> payParams) {
        Map<String, Object> params = new HashMap<>();
        params.put("cashier", cashierProvider);
        params.put("trade_no", tradeNo);
        params.put("iap_id", iapId);
        params.put("params", payParams);
        return params;
    }

    /**
     * Checks on the device whether the chosen provider's app or SDK is present. An unmatched
     * provider returns false, which startCashierPay turns into 55007.
     */
    private boolean isCashierAvailable(String cashierProvider) {
        LogUtils.i(TAG, "check is specific cashier avaliable: " + cashierProvider);
        boolean available = false;
        switch (cashierProvider) {
            case WEIXIN_H5:
                available = SdkAvailability.isWeChatInstalled(APCore.getContext());
                break;
            case WEIXIN_WAP:
                available = SdkAvailability.isWeChatAppInstalled(APCore.getContext());
                break;
            case ALIPAY_WAP:
                available = SdkAvailability.isAlipayInstalled(APCore.getContext());
                break;
            case HUAWEI:
                available = (SdkAvailability.isHuaweiSdkPresent(APCore.getContext()));
                break;
            case VIVO:
                available = (SdkAvailability.isVivoSdkPresent(APCore.getContext()));
                break;
            case OPPO:
                available = (SdkAvailability.isNearMeSdkPresent(APCore.getContext()));
                break;
            case MEIZU:
                available = (SdkAvailability.isBlankClassPresent(APCore.getContext()));
                break;
            case XIAOMI:
                available = (SdkAvailability.isXiaomiSdkPresent(APCore.getContext()));
                break;
            case BAIDU:
                available = (SdkAvailability.isDuokuSdkPresent(APCore.getContext()));
                break;
            case PAILEDI:
                available = (SdkAvailability.isPldSdkPresent(APCore.getContext()));
                break;
            case CASHIER_4399:
                available = SdkAvailability.is4399SdkPresent(APCore.getContext());
                break;
            default:
                break;
        }
        return available;
    }

    /**
     * Provider-specific amounts in the unit each provider expects. For price 650, the WeChat,
     * vivo, OPPO, Xiaomi and Baidu entries send 650. Alipay, Pailedi and Huawei send 6.5 through
     * CoreUtils.limit2Float, and 4399 sends the integer 6. Providers without a case get a null
     * map.
     */
    private Map<String, Object> buildPayParams(String cashier) {
        Map<String, Object> result = null;
        switch (cashier) {
            case WEIXIN_H5:
                result = CoreUtils.buildMap(new String[]{"total_fee", "body"}, new Object[]{price, productName});
                break;
            case WEIXIN_WAP:
                result = CoreUtils.buildMap(new String[]{"total_fee", "scene_type", "scene_one", "scene_two", "body"}, new Object[]{price, "Android", CoreUtils.getAppName(APCore.getContext()), APCore.getContext().getPackageName(), productName});
                break;
            case ALIPAY_WAP:
                result = CoreUtils.buildMap(new String[]{"amount", "subject"}, new Object[]{CoreUtils.limit2Float(1.0F * price / 100.0F), productName});
                break;
            case VIVO:
                result = CoreUtils.buildMap(new String[]{"amount", "title", "desc"}, new Object[]{price, productName, productName});
                break;
            case OPPO:
                result = CoreUtils.buildMap(new String[]{"amount"}, new Object[]{price});
                break;
            case XIAOMI:
                result = CoreUtils.buildMap(new String[]{"amount"}, new Object[]{price});
                break;
            case BAIDU:
                result = CoreUtils.buildMap(new String[]{"amount"}, new Object[]{price});
                break;
            case PAILEDI:
                result = CoreUtils.buildMap(new String[]{"amount"}, new Object[]{CoreUtils.limit2Float(1.0F * price / 100.0F)});
                break;
            case HUAWEI:
                result = CoreUtils.buildMap(new String[]{"amount", "title", "desc", "sdk_channel", "currency", "country"}, new Object[]{CoreUtils.limit2Float(1.0F * price / 100.0F), productName, productName, 3, "CNY", "CN"});
                break;
            case CASHIER_4399:
                // Integer division drops the fraction, so a price of 650 sends 6.
                result = CoreUtils.buildMap(new String[]{"amount"}, new Object[]{price / 100});
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Names the key in the preorder reply that holds the provider's pay data. A null result means
     * the reply is expected to carry only order_id, and startCashierPay then passes null data to
     * buildPayData.
     */
    private String getCashierChannel(String cashierProvider) {
        String channel = null;
        switch (cashierProvider) {
            case WEIXIN_H5:
                channel = "appicpay";
                break;
            case WEIXIN_WAP:
                channel = "weixin_h5";
                break;
            case ALIPAY_WAP:
                channel = "alipay_wap";
                break;
            case VIVO:
                channel = "vivo";
                break;
            case OPPO:
                channel = "oppo";
                break;
            case XIAOMI:
                break;

            case BAIDU:
                break;

            case HUAWEI:
                channel = "huawei";
                break;

        }

        return channel;
    }

    private Serializable parseVivoData(JSONObject data) throws JSONException {
        String vivoSignature = data.getString("vivoSignature");
        String vivoOrder = data.getString("vivoOrder");
        String vivoAppId = data.getString("appId");
        String accessKey = data.getString("accessKey");
        return new PayVivoData(cashier, orderId, iapId, vivoSignature, vivoOrder, vivoAppId, accessKey);
    }

    /**
     * Reads the WeChat pay fields that the chosen cashier's activity needs. getString and getLong
     * throw JSONException on any missing key, and startCashierPay's catch turns that into 59993.
     */
    private Serializable parseWxData(JSONObject wxData) throws JSONException {
        String appid = wxData.getString("appid");
        String prepayid = wxData.getString("prepayid");
        String partnerId = wxData.getString("prepayid");
        String packageValue = wxData.getString("package");
        String noncestrValue = wxData.getString("noncestr");
        long timestampValue = wxData.getLong("timestamp");
        String signValue = wxData.getString("sign");
        String urlValue = wxData.getString("url");
        return new PayWXData(cashier, orderId, iapId, appid, prepayid, partnerId, packageValue, noncestrValue, timestampValue, signValue, urlValue);
    }

    private Serializable parseWxWapData(JSONObject wxData) throws JSONException {
        String mwebUrl = wxData.getString("mwebUrl");
        String host = wxData.getString("host");
        return new PayWXWapData(cashier, orderId, iapId, mwebUrl, host);
    }

    private Serializable parseAliwapData(String aliwapData) {
        return new PayAliwapData(cashier, orderId, iapId, aliwapData);
    }

    /**
     * Chooses the parser by provider and casts the reply data to the type it expects. A wrong type
     * throws ClassCastException, which startCashierPay's catch reports as 59993. Providers with no
     * case return null.
     */
    private Serializable buildPayData(String cashier, String orderId, Object data) throws JSONException {
        Serializable result = null;
        this.orderId = orderId;
        switch (cashier) {
            case WEIXIN_H5:
                result = parseWxData((JSONObject) data);
                break;
            case WEIXIN_WAP:
                result = parseWxWapData((JSONObject) data);
                break;
            case ALIPAY_WAP:
                result = parseAliwapData((String) data);
                break;
            case VIVO:
                result = parseVivoData((JSONObject) data);
                break;
            case OPPO:
                result = parseOppoData((JSONObject) data);
                break;
            // These providers have no channel key in the reply, so only the cashier, order id and
            // IAP id are passed on.
            case XIAOMI:
            case BAIDU:
            case PAILEDI:
            case CASHIER_4399:
                result = new PayBaseData(this.cashier, orderId, iapId);
                break;
            case HUAWEI:
                result = parseHuaweiData((JSONObject) data);
                break;
            default:
                break;
        }
        return result;
    }

    private Serializable parseHuaweiData(JSONObject huaweiData) throws JSONException {
        String productName = huaweiData.getString("productName");
        String productDesc = huaweiData.getString("productDesc");
        String applicationID = huaweiData.getString("applicationID");
        String requestId = huaweiData.getString("requestId");
        String amount = huaweiData.getString("amount");
        String merchantId = huaweiData.getString("merchantId");
        int sdkChannel = huaweiData.getInt("sdkChannel");
        String currency = huaweiData.getString("currency");
        String country = huaweiData.getString("country");
        String sign = huaweiData.getString("sign");
        return new PayHuaweiData(cashier, orderId, iapId, productName, productDesc, applicationID, requestId, amount, merchantId, sdkChannel, currency, country, sign);
    }

    private Serializable parseOppoData(JSONObject oppoData) throws JSONException {
        return new PayOppoData(cashier, orderId, iapId, oppoData.getString("callbackUrl"));
    }

    /**
     * Dismisses the picker if one was shown, checks that the provider is present (55007) and that
     * the cashier has this IAP (55008), then requests a preorder. Only a successful reply launches
     * AppicPayActivity and sets orderId, which arms the resume-driven status check.
     */
    private void startCashierPay(final PubConfig.PaymentCashier cashier, Dialog cashierDialog) {
        if (cashierDialog != null) {
            cashierDialog.dismiss();
        }
        if (!isCashierAvailable(cashier.getProvider())) {
            notifyPayFailed(55007);
        } else if (cashier.getIapById(iapId) == null) {
            notifyPayFailed(55008);
        } else {
            String url = PubConfig.getInstance(APCore.getContext()).getPaymentPreorderApi();
            CoreUtils.requestAPI(APCore.getContext(), url, true, buildOrderParams(cashier.getProvider(), buildPayParams(cashier.getProvider())), new VolleyListener<String>() {
                // This progress dialog is separate from the APPay progressDialog field that the
                // status check uses.
                ProgressDialog progressDialog;

                public void before() {
                    progressDialog = new ProgressDialog(APPay.this.activity);
                    progressDialog.setMessage("订单生成中，请稍候...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }


                @Override
                public void success(String result) {
                    handleResponse(result);
                }

                public void handleResponse(String response) {
                    try {
                        JSONObject responseData = new JSONObject(response);
                        if (responseData.getInt("code") == 200) {
                            String orderId = responseData.getString("order_id");
                            // With a channel, JSONObject.get throws on a missing key, and the
                            // catch reports 59993. Without a channel, payData stays null and the
                            // null test below does not apply.
                            String channel = getCashierChannel(cashier.getProvider());
                            Object payData = null;
                            if (channel != null) {
                                payData = responseData.get(channel);
                            }
                            if ((orderId == null) || (orderId.equals("")) || (channel != null && payData == null)) {
                                notifyPayFailed(59993);
                            } else {
                                // These assignments must come before buildPayData, because the
                                // parse methods read this.cashier and this.orderId.
                                APPay.this.orderId = orderId;
                                APPay.this.cashier = cashier;
                                Serializable data = buildPayData(cashier.getProvider(), orderId, payData);
                                // From here the purchase waits for the paying activity to be
                                // resumed, which starts recheckOrder through the lifecycle
                                // callback.
                                AppicPayActivity.startPay(APPay.this.activity, cashier.getProvider(), data);
                            }
                        } else {
                            notifyPayFailed(59998);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyPayFailed(59993);
                    }
                }

                @Override
                public void error(String msg) {
                    notifyPayFailed(59994);
                }

                @Override
                public void after() {
                    progressDialog.dismiss();
                }

                @Override
                public void cancel() {

                }
            });
        }
    }

    /**
     * Outcome passed to handleCheckResult. checkOrderStatus produces SUCCESS on a 200 reply and
     * UNKNOWN when its retries run out.
     */
    enum CHECK_RESULT {
        SUCCESS,
        FAILED,
        UNKNOWN;
    }
}
