/*
 * Debug broadcast receiver driven by the intent's data URI: a "log" scheme toggles SDK logging by
 * its host, and a "display" scheme shows the named config in a full-screen overlay window.
 * onReceive throttles bursts through a static timestamp, then handleBroadcast stores the context
 * in a field that the overlay, its click listeners and the clipboard helper all use afterwards. On
 * Android M and later the overlay needs the draw-over-other-apps permission; without it the user
 * is sent to the settings page and must resend the broadcast.
 */
package com.veldaro.sdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.veldaro.sdk.core.R;
import com.veldaro.sdk.core.utils.APConfig;
import com.veldaro.sdk.core.utils.ConfigHandler;
import com.veldaro.sdk.core.utils.LogUtils;

/**
 * 主要功能: 调试专用，发送相关命令查看log
 */

public class DebugReceiver extends BroadcastReceiver {

    private static final String TAG = "DebugReceiver";
    /**
     * Time of the last handled broadcast; it is static, so the throttle holds across receiver
     * instances.
     */
    public static long lastReceiveMillis;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignored broadcasts do not move the stamp, so the 500 ms window counts from the last
        // handled one: handled at 1000, ignored at 1300, handled at 1600. If the clock went back
        // (current below the stamp), the broadcast is handled.
        long currentMillis = System.currentTimeMillis();
        // ignore broadcasts arriving within 500ms of the previous one
        if (currentMillis >= lastReceiveMillis && currentMillis - lastReceiveMillis < 500) {
            return;
        }

        lastReceiveMillis = currentMillis;
        handleBroadcast(context, intent);
    }

    private void handleBroadcast(Context context,Intent intent) {
        Log.i(TAG, "handleBroadcast: " + intent.getData());
        // Kept for the overlay's click listeners, which run after this call returns.
        this.context = context;
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        if (uri.getScheme() == null) {
            return;
        }
        if (uri.getHost() == null) {
            return;
        }
        // The host carries the argument: a config name for "display", and "true" or anything else
        // for "log".
        String host = uri.getHost();
        String scheme = uri.getScheme();
        if (scheme.equals("display")) {
            showOverlayOrConfig(host);
        }

        if (scheme.equals("log")) {
            setLogSwitch(host);
        }
    }

    private static void setLogSwitch(String host) {
        // Any host other than exactly "true" turns logging off.
        if (host.equals("true")) {
            LogUtils.logSwitch(true);
        } else {
            LogUtils.logSwitch(false);
        }
    }

    private void showOverlayOrConfig(String name) {
        // Before M the overlay permission is granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showConfigWindow(name);
            return;
        }

        if (!Settings.canDrawOverlays(this.context)) {
            Toast.makeText(this.context, "勾选允许显示在其他应用上，勾选之后重新发送命令", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.context.getPackageName()));
            // Needed because a receiver's context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            return;
        }
        showConfigWindow(name);
    }

    private void showConfigWindow(final String configName) {
        final WindowManager manager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        final View view = View.inflate(this.context, R.layout.veldaro_sdk_config, null);
        Button closeButton = (Button) view.findViewById(R.id.ap_sdk_closeBtn);
        Button jsonButton = (Button) view.findViewById(R.id.ap_sdk_jsonBtn);
        final TextView configView = (TextView) view.findViewById(R.id.ap_sdk_textView);
        TextView titleView = (TextView) view.findViewById(R.id.ap_sdk_titleView);
        titleView.setText(configName);
        // The config is looked up by the host name; the text view shows its toString form, while
        // the clipboard gets the raw JSON object.
        final APConfig config = ConfigHandler.getConfig(this.context, configName);


        if (config.isNotEmpty()) {
            configView.setText(config.toString());
        } else {
            configView.setText("没找到<" + configName + ">对应的config文件");
        }


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.removeView(view);
            }
        });

        // Copies the JSON, opens a web formatter in a browser, and closes the overlay.
        jsonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyConfigToClipboard(configName, config);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://jsonformatter.curiousconcept.com/#"));
                context.startActivity(intent);
                manager.removeView(view);
            }
        });

        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyConfigToClipboard(configName, config);
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // From O, apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }


        manager.addView(view, layoutParams);
    }

    /**
     * The clip label is the config name.
     */
    private void copyConfigToClipboard(String configName, APConfig config) {
        ClipboardManager clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(configName, config.getConfigObject().toString()));
    }
}
