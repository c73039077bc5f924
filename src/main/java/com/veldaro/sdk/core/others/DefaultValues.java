/*
 * Holds shared constant fallback values: the text "null" and zero for int, long, double and float.
 */
package com.veldaro.sdk.core.others;

/**
 * 主要功能：some default values。 <br>
 */
public final class DefaultValues {
	
	// general
	public static final String nullString = "null";
	
	// number
	public static final int zeroInt = 0;
	public static final long zeroLong = 0;
	public static final double zeroDouble = 0d;
	public static final float zeroFloat = 0f;
	
}
