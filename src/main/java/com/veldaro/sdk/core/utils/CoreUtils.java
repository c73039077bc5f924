/*
 * Collects static helpers for the core package. Permission checks pair with a per-permission
 * "requested" flag in SpHelper, written by requestPermissions and read by
 * isPermissionSilenceDenied. jsonToMap and toJava call each other to turn nested org.json values
 * into Maps and Lists. Other methods pass straight through to ConfigHandler, ApiHandler, MapUtils
 * and PackageUtils, or answer small device and resource queries.
 */
package com.veldaro.sdk.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.veldaro.sdk.core.track.data.SpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 核心模块的通用工具方法
 */
public final class CoreUtils {

    private static final String TAG = "CoreUtils";
    /**
     * Passed to Activity.requestPermissions, so the host activity's onRequestPermissionsResult
     * receives this value as its request code.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x6f;
    /**
     * Prefix plus the permission name forms the flag key, for example
     * "permission_requested_android.permission.READ_PHONE_STATE".
     */
    private static final String KEY_PERMISSION_REQUESTED = "permission_requested_";

    /**
     * 没有READ_PHONE_STATE权限或取不到时返回""
     */
    public static String getIMEI(Context context) {
        // Checked first, so getDeviceId is never called without the permission.
        if (!isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static APConfig loadConfigFromLocal(Context context, String configName) {
        return ConfigHandler.getConfig(context, configName);
    }

    public static String buildJson(String[] keys, Object[] values) {
        // Keys and values pair up by index as in MapUtils.buildMap, and the map is then serialized
        // as one JSON object.
        return new JSONObject(buildMap(keys, values)).toString();
    }

    public static Map<String, Object> buildMap(String[] keys, Object[] values) {
        return MapUtils.buildMap(keys, values);
    }

    /**
     * 先回调listener.before()，再发起请求
     */
    public static void requestAPI(Context context, String api, boolean includeDeviceParams, Map<String, Object> params, VolleyListener<String> listener) {
        // before runs synchronously on the calling thread before ApiHandler sends anything.
        listener.before();
        ApiHandler.sendRequest(context, api, includeDeviceParams, params, listener);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // The check uses this process's own pid and uid, so it answers for this app only.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请过且被拒绝、系统也不再弹出申请框(用户勾选了不再询问)时为true
     */
    public static boolean isPermissionSilenceDenied(Activity activity, String permission) {
        // Below Android M, permissions are granted at install time and there is no dialog, so the
        // result there is always false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isPermissionGranted(activity, permission)) {
            return false;
        }
        // shouldShowRequestPermissionRationale is also false for a permission that was never
        // requested; the stored flag separates that case from "don't ask again".
        boolean requested = SpHelper.getString(activity, KEY_PERMISSION_REQUESTED + permission, null) != null;
        return requested && !activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        for (String permission : permissions) {
            // The flag is written before the system dialog appears, so it is set even when the
            // user dismisses the dialog.
            SpHelper.putString(activity, KEY_PERMISSION_REQUESTED + permission, "1");
        }
        activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * JSONObject转为Map，嵌套的JSONObject/JSONArray转为Map/List
     */
    public static Map<String, Object> jsonToMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt never throws for a key taken from keys(); each value is converted recursively by
            // toJava.
            map.put(key, toJava(object.opt(key)));
        }
        return map;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null, so the map can hold null values; for example
        // {"a":[1,{"b":null}]} becomes {a=[1, {b=null}]}.
        return value == JSONObject.NULL ? null : value;
    }

    public static String getAppName(Context context) {
        return PackageUtils.getAppLabel(context, context.getPackageName());
    }

    public static void exitGame(Activity activity) {
        LogUtils.i(TAG, "exit game...");
        activity.finish();
        // The process is killed right after finish is requested, so anything still queued on the
        // main thread does not run.
        Process.killProcess(Process.myPid());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 保留两位小数
     */
    public static float limit2Float(float value) {
        // Rounding goes through the decimal string rather than the binary float: 1.005f becomes
        // "1.005", which rounds half-up to 1.01.
        return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static int getDrawableIdentifier(Context context, String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static boolean isActivityPortrait(Activity activity) {
        // Landscape, square and undefined orientations all return false.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String getAPI(Context context, String apiKey) {
        return ApiHandler.buildApiUrl(context, apiKey);
    }

    public static boolean isClassExist(String className) {
        try {
            // forName also initializes the class, so its static initializers run on the first
            // successful check.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
