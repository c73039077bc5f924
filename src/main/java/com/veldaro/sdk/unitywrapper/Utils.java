/*
 * Gives the screen size in pixels and converts between dp and px using the display density,
 * rounding positive results to the nearest integer.
 */
package com.veldaro.sdk.unitywrapper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp/px换算
 */
public class Utils {

    /**
     * @return {宽, 高}，单位px
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the activity's default display at call time, so the result
        // follows the current rotation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before truncating rounds positive values: 301 px at density 2.0 gives 150.5 +
        // 0.5 = 151.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dip) {
        // For example, 10 dp at density 1.5 gives 15 + 0.5 = 15.5, which truncates to 15.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
