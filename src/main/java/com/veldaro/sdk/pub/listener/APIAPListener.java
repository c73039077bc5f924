/*
 * Callback contract for an asynchronous product-list request: either the loaded items or an error
 * code with its reason.
 */
package com.veldaro.sdk.pub.listener;

import android.support.annotation.Keep;

import com.veldaro.sdk.pub.APIAP;

import java.util.List;

@Keep
public interface APIAPListener {
	void success(List<APIAP> iaps);

	void failed(int errorCode, String failedReason);
}
