/*
 * Reads string values from the application's manifest meta-data. The one public getter passes a
 * fixed key to a shared lookup helper.
 */
package com.veldaro.sdk.pub.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestConfigReader {
	private static final String TAG = "PubManifestConfigHandler";
	
	private static final String VIVO_APPID_KEY = "com.veldaro.android.VIVO_APPID";
	
	/**
	 * Returns null when the package lookup fails (the stack trace is printed), when the app has no
	 * meta-data, or when the key is missing or not stored as a string.
	 */
	private static String readMetaData(Context ctx, String key) {
		String value = null;
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null) {
				value = bundle.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static String getVivoAppId(Context ctx){
		return readMetaData(ctx, VIVO_APPID_KEY);
	}
}
