/*
 * A debug screen for the SDK. On creation it reads PubConfig; if the config is empty it hides the
 * content and shows a notice, otherwise it shows the channel name, the payment and voucher
 * switches and the API addresses, then loads the IAP list. Each row of that list starts a
 * purchase, and a code field redeems a voucher. Purchase and redeem results are appended to a
 * scrolling log view. The iapList field is the one list that both the adapter and the loading
 * callback read and fill.
 */
package com.veldaro.sdk.pub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaro.sdk.core.utils.CoreUtils;
import com.veldaro.sdk.pub.APIAP;
import com.veldaro.sdk.pub.APPay;
import com.veldaro.sdk.pub.APPub;
import com.veldaro.sdk.pub.R;
import com.veldaro.sdk.pub.components.ScrollFitListView;
import com.veldaro.sdk.pub.listener.APIAPListener;
import com.veldaro.sdk.pub.listener.APPayListener;
import com.veldaro.sdk.pub.listener.APRedeemListener;
import com.veldaro.sdk.pub.utils.PubConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class APPubDebugActivity extends Activity {

    private static final String TAG = "APPubDebugActivity";
    private TextView channelNameView;
    private TextView paySwitchView;
    private TextView codeSwitchView;
    private Button codeSwitchBtn;
    private EditText codeEditView;
    private TextView noConfigView;
    private View contentLayout;
    private TextView iapListTitleView;
    private TextView iapTipView;
    private ProgressBar iapProgressView;
    private ScrollFitListView iapListView;
    private TextView preorderAPIView;
    private TextView completeOrderAPIView;
    private TextView codeAPIView;
    private TextView logView;
    private Button clearLogBtn;
    private BaseAdapter iapAdapter;
    private LayoutInflater layoutInflater;
    /**
     * Backing list for iapAdapter. It is refilled in place rather than replaced, so the adapter
     * always sees the same reference.
     */
    private List<APIAP> iapList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appic_pub_debug);
        // Stored before initViews, because the adapter's getView inflates rows through this
        // inflater.
        layoutInflater = this.getLayoutInflater();
        // Must run before showConfig, which writes into the views found here.
        initViews();
        PubConfig pubConfig = PubConfig.getInstance(this);
        // With an empty config, nothing below runs and the IAP list is never loaded.
        if (pubConfig.isNotEmpty()) {
            showConfig(pubConfig);
        } else {
            contentLayout.setVisibility(View.GONE);
            noConfigView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        channelNameView = (TextView) findViewById(R.id.appic_pub_debug_channelNameView);
        paySwitchView = (TextView) findViewById(R.id.appic_pub_debug_paySwitchView);
        codeSwitchView = (TextView) findViewById(R.id.appic_pub_debug_codeSwitchView);
        codeSwitchBtn = (Button) findViewById(R.id.appic_pub_debug_codeSwitchBtn);
        codeEditView = (EditText) findViewById(R.id.appic_pub_debug_codeEditView);
        noConfigView = (TextView) findViewById(R.id.appic_pub_debug_noConfigView);
        contentLayout = findViewById(R.id.appic_pub_debug_contentLayout);
        iapTipView = (TextView) findViewById(R.id.appic_pub_debug_iapTipView);
        iapProgressView = (ProgressBar) findViewById(R.id.appic_pub_debug_iapProgressView);
        iapListView = (ScrollFitListView) findViewById(R.id.appic_pub_debug_iapListView);
        logView = (TextView) findViewById(R.id.appic_pub_debug_logView);
        // Lets the log TextView scroll, so appendLog can move it with scrollTo.
        logView.setMovementMethod(ScrollingMovementMethod.getInstance());
        clearLogBtn = (Button) findViewById(R.id.appic_pub_debug_clearLogBtn);
        iapListTitleView = (TextView) findViewById(R.id.appic_pub_debug_iapListTitleView);
        preorderAPIView = (TextView) findViewById(R.id.appic_pub_debug_presalAPIView);
        completeOrderAPIView = (TextView) findViewById(R.id.appic_pub_debug_completOrderAPIView);
        codeAPIView = (TextView) findViewById(R.id.appic_pub_debug_codeAPIView);
        iapAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return iapList.size();
            }

            @Override
            public Object getItem(int i) {
                return iapList.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Reuses the recycled row when one is given. The ItemHolder kept in the view's tag
                // saves the five findViewById calls on each bind.
                if (view == null) {
                    view = layoutInflater.inflate(R.layout.item_appic_pub_iap_debug, viewGroup, false);
                }
                ItemHolder holder = (ItemHolder) view.getTag();
                if (holder == null) {
                    holder = new ItemHolder(view);
                    view.setTag(holder);
                }
                final APIAP iap = iapList.get(i);
                holder.iapIDText.setText(iap.getIapID());
                holder.channelIAPIDText.setText(iap.getChannelIAPID());
                // The empty-string concatenation turns the number from CoreUtils.limit2Float into
                // text for setText.
                holder.priceText.setText("" + CoreUtils.limit2Float(iap.getPrice()));
                holder.productNameText.setText(iap.getProductName());
                // The listener is set again on every bind, so a recycled row's button buys the IAP
                // now at position i and not the one it showed before.
                holder.buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appendLog("购买计费点：" + iap.getIapID());
                        // Each tap builds a new APPay with a fresh random UUID string as its first
                        // argument, so two taps on the same row never share that value.
                        new APPay(UUID.randomUUID().toString(), iap.getIapID()).pay(APPubDebugActivity.this, new APPayListener() {
                            @Override
                            public void paySuccess(String iapID, String tradeNo) {
                                appendLog("计费点购买成功，iapID：" + iapID);
                            }

                            @Override
                            public void payFailed(String iapID, String tradeNo, int code, String msg) {
                                appendLog("计费点购买失败，iapID：" + iapID + "，错误码：" + code + "，错误信息：" + msg);
                            }
                        });
                    }
                });
                return view;
            }
        };
        iapListView.setAdapter(iapAdapter);

        clearLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logView.setText("");
            }
        });

        codeSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that input of only spaces counts as empty; in that case a toast is
                // shown and no redeem call is made.
                String code = codeEditView.getText().toString().trim();
                if (code.equals("")) {
                    Toast.makeText(APPubDebugActivity.this, "请首先输入兑换码", Toast.LENGTH_SHORT).show();
                } else {
                    appendLog("使用兑换码：" + code);
                    APPub.redeemCode(APPubDebugActivity.this, code, new APRedeemListener() {
                        @Override
                        public void redeemSuccess(String code, Map<String, Object> data) {
                            // The result map is serialized through JSONObject only to make it
                            // readable in the log.
                            appendLog("使用兑换码成功：兑换码：" + code + ",返回数据：" + new JSONObject(data).toString());
                        }

                        @Override
                        public void redeemFailed(String code, int errorCode, String errorMessage) {
                            appendLog("使用兑换码失败：兑换码：" + code + "，错误码：" + errorCode + "，错误信息：" + errorMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 输出日志
     */
    private void appendLog(String text) {
        // Rebuilds the whole text with the new line at the end. The log keeps growing until the
        // clear button empties it.
        logView.setText(logView.getText() + text + "\n");
        // Offset is the content height minus the view height, plus one extra line. Example: 10
        // lines of 40 px in a 300 px view gives 400 - 300 + 40 = 140, which passes the check and
        // scrolls to 160. With 3 lines the offset is 120 - 300 + 40 = -140, so the text fits and
        // no scroll happens.
        int offset = logView.getLineCount() * logView.getLineHeight() - logView.getHeight() + logView.getLineHeight();
        if (offset > -20) {
            logView.scrollTo(0, offset + 20);
        }
    }

    /**
     * Caches the child views of one row from item_appic_pub_iap_debug.
     */
    class ItemHolder {
        TextView iapIDText;
        TextView channelIAPIDText;
        TextView productNameText;
        TextView priceText;
        Button buyBtn;

        public ItemHolder(View view) {
            iapIDText = (TextView) view.findViewById(R.id.iapIDView);
            channelIAPIDText = (TextView) view.findViewById(R.id.channelIAPIDView);
            productNameText = (TextView) view.findViewById(R.id.iapNameView);
            priceText = (TextView) view.findViewById(R.id.iapMoneyView);
            buyBtn = (Button) view.findViewById(R.id.iapBuyBtn);
        }
    }

    private void showConfig(PubConfig pubConfig) {
        String channelName = pubConfig.getChannelName();
        boolean payEnabled = pubConfig.isPaymentEnabled();
        boolean codeEnabled = pubConfig.isVoucherEnabled();
        channelNameView.setText(channelName);
        paySwitchView.setText(payEnabled ? "开启" : "关闭");
        codeSwitchView.setText(codeEnabled ? "开启" : "关闭");
        // When vouchers are off, the button is disabled, so no redeem call can be started from
        // this screen.
        codeSwitchBtn.setEnabled(codeEnabled);
        // Each API field shows what CoreUtils.getAPI returns for the configured value, not the raw
        // config string.
        preorderAPIView.setText(CoreUtils.getAPI(this, pubConfig.getPaymentPreorderApi()));
        completeOrderAPIView.setText(CoreUtils.getAPI(this, pubConfig.getPaymentCompleteApi()));
        codeAPIView.setText(CoreUtils.getAPI(this, pubConfig.getVoucherRedeemApi()));
        loadIAPList();
    }

    private void loadIAPList() {
        // Loading state: progress is shown, and both the tip and the list are hidden until a
        // callback arrives.
        iapProgressView.setVisibility(View.VISIBLE);
        iapTipView.setVisibility(View.GONE);
        iapListView.setVisibility(View.GONE);
        // 5000L is passed as the load limit. The failure branch shows its timeout text for any
        // error code.
        APPub.loadIAPList(this, 5000L, new APIAPListener() {
            @Override
            public void success(List<APIAP> iapList) {
                iapProgressView.setVisibility(View.GONE);
                // Cleared and refilled in place, then notifyDataSetChanged redraws the rows from
                // the new contents.
                APPubDebugActivity.this.iapList.clear();
                APPubDebugActivity.this.iapList.addAll(iapList);
                iapAdapter.notifyDataSetChanged();
                // An empty result shows the tip text in place of the list.
                if (APPubDebugActivity.this.iapList.size() == 0) {
                    iapListView.setVisibility(View.GONE);
                    iapTipView.setVisibility(View.VISIBLE);
                    iapTipView.setText("当前应用没有计费点配置");
                } else {
                    iapListView.setVisibility(View.VISIBLE);
                    // Appends the count in parentheses to whatever the title shows now; for
                    // example, 3 items adds "(3)".
                    iapListTitleView.setText(iapListTitleView.getText().toString() + "(" + APPubDebugActivity.this.iapList.size() + ")");
                }
            }

            @Override
            public void failed(int errorCode, String errorMessage) {
                iapProgressView.setVisibility(View.GONE);
                iapListView.setVisibility(View.GONE);
                iapTipView.setVisibility(View.VISIBLE);
                iapTipView.setText("计费点获取超时，点击重新获取");
                // Makes the tip a retry control. Tapping it calls loadIAPList, which resets the
                // views to the loading state.
                iapTipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadIAPList();
                    }
                });
            }
        });
    }
}
