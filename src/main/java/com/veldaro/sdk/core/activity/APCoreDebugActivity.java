/*
 * Builds a debug screen entirely in code. A vertical layout holds a text view of the SDK version,
 * appID, channelID and token read from APCore when the screen is created, plus a button that opens
 * the payment module's debug activity looked up by class name. When that class cannot be loaded, a
 * short toast is shown instead.
 */
package com.veldaro.sdk.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaro.sdk.core.APCore;

/**
 * 测试模式界面：显示SDK版本、appID、channelID和token，并可进入各模块的调试界面
 */
public class APCoreDebugActivity extends Activity {

    /**
     * Resolved with Class.forName at click time, so this activity compiles and runs without a
     * direct reference to the payment package.
     */
    private static final String PUB_DEBUG_ACTIVITY = "com.veldaro.sdk.pub.activity.APPubDebugActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView infoView = new TextView(this);
        // Values are read once in onCreate; a token that arrives later shows only after the
        // activity is recreated.
        infoView.setText("SDK版本：" + APCore.getSDKVersion()
                + "\nappID：" + APCore.getAppID()
                + "\nchannelID：" + APCore.getChannelID()
                + "\ntoken：" + APCore.getToken());
        layout.addView(infoView);

        Button pubButton = new Button(this);
        pubButton.setText("支付模块调试");
        pubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only ClassNotFoundException is caught; any other failure from startActivity
                    // propagates.
                    startActivity(new Intent(APCoreDebugActivity.this, Class.forName(PUB_DEBUG_ACTIVITY)));
                } catch (ClassNotFoundException e) {
                    Toast.makeText(APCoreDebugActivity.this, "没有集成支付模块", Toast.LENGTH_SHORT).show();
                }
            }
        });
        layout.addView(pubButton);

        setContentView(layout);
    }
}
