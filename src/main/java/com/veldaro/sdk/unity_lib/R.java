package com.veldaro.sdk.unity_lib;

public final class R {

	private R() {
	}
}
