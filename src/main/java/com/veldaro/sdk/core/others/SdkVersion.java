package com.veldaro.sdk.core.others;

/**
 * 主要功能：store the version number of SDK。 <br>
 */
public final class SdkVersion {

	public static final String version = "3.6.2";

}
