/*
 * Looks up resource ids by name in the calling app's own package through Resources.getIdentifier,
 * with one wrapper per resource type. getIdentifier returns 0 when nothing matches, so callers
 * must read 0 as not found.
 */
package com.veldaro.sdk.core.utils;

import android.content.Context;

public final class ResourceIds {
	
	/**
	 * defType is the resource type, such as "layout" or "string"; each typed helper below fixes it
	 * to one value.
	 */
	private static int getResourceId(Context context, String name, String defType) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	private static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
	
	private static int getIdId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	private static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	private static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

}
