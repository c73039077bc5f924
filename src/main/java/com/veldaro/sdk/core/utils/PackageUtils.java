/*
 * Wraps PackageManager lookups about an installed package by name: icon, label, version name and
 * code, requested permissions, first install time and last update time. When the package is not
 * found or the lookup throws, each method prints the stack trace and returns a fallback of null,
 * -1 or 0. isPackageInstalled builds on getVersionName and treats a null version as not installed.
 */
package com.veldaro.sdk.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class PackageUtils {

    /**
     * Null when no package has that name.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;
        try {
            drawable = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Null on failure; a package whose versionName is unset also gives null, which
     * isPackageInstalled then reads as not installed.
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * -1 marks a failed lookup, since real version codes are not negative.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The GET_PERMISSIONS flag fills requestedPermissions; the result is null when the package
     * declares none or the lookup fails.
     */
    private static String[] getRequestedPermissions(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return packageInfo.requestedPermissions;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Milliseconds since the epoch; 0 below API level 9 or when the package is not found.
     */
    @SuppressLint("NewApi")
    private static long getFirstInstallTime(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                return packageInfo.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Milliseconds since the epoch, the same as the install time until the package is updated; 0
     * below API level 9 or when not found.
     */
    @SuppressLint("NewApi")
    private static long getLastUpdateTime(Context context, String packageName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                return packageInfo.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * Presence is decided only by whether getVersionName returns a non-null value.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        String version = getVersionName(context, packageName);
        return version != null;
    }
}
