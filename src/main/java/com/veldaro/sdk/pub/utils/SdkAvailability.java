/*
 * Answers whether certain companion apps or vendor SDKs are available. App checks pass a fixed
 * package name to the core installed-app lookup. SDK checks delegate to SdkClassProbe, which looks
 * for a known class on the classpath. The Context argument is used only by the installed-app
 * checks.
 */
package com.veldaro.sdk.pub.utils;

import android.content.Context;

import com.veldaro.sdk.core.utils.CoreUtils;

public class SdkAvailability {
	public final static String WECHAT_PACKAGE_NAME = "com.tencent.mm";
	public final static String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
	
	/**
	 * This method and isWeChatAppInstalled run the same lookup on the same package name, so they
	 * always return the same result.
	 */
	public static boolean isWeChatInstalled(Context ctx) {
		return CoreUtils.isAppInstalled(ctx, WECHAT_PACKAGE_NAME);
	}
	
	public static boolean isWeChatAppInstalled(Context ctx) {
		return CoreUtils.isAppInstalled(ctx, WECHAT_PACKAGE_NAME);
	}
	
	public static boolean isAlipayInstalled(Context ctx){
		return CoreUtils.isAppInstalled(ctx, ALIPAY_PACKAGE_NAME);
	}
	
	/**
	 * The Context argument is ignored here. The result depends only on whether the probed class
	 * can be loaded in the current process.
	 */
	public static boolean isVivoSdkPresent(Context ctx){
		return SdkClassProbe.isVivoSdkPresent();
	}

	public static boolean isNearMeSdkPresent(Context ctx){
		return SdkClassProbe.isNearMeSdkPresent();
	}

	public static boolean isHuaweiSdkPresent(Context ctx){
		return SdkClassProbe.isHuaweiSdkPresent();
	}

	public static boolean isBlankClassPresent(Context ctx){
		return SdkClassProbe.isClassPresent("");
	}

	public static boolean isXiaomiSdkPresent(Context ctx){
		return SdkClassProbe.isXiaomiSdkPresent();
	}
	
	public static boolean isDuokuSdkPresent(Context ctx){
		return SdkClassProbe.isDuokuSdkPresent();
	}

	public static boolean isPldSdkPresent(Context ctx){
		return SdkClassProbe.isPldSdkPresent();
	}

	public static boolean is4399SdkPresent(Context ctx){
		return SdkClassProbe.is4399SdkPresent();
	}

}
