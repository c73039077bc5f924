/*
 * Receives the three outcomes of a remote config load: new content, a failure message, or
 * confirmation that the local copy is already current.
 */
package com.veldaro.sdk.core.utils;

/**
 * 远程配置加载结果回调
 */
public interface ConfigLoadListener {
    void loadConfigSuccess(String configContent);

    void loadConfigFail(String errorMsg);

    void localConfigUpToDate();
}
