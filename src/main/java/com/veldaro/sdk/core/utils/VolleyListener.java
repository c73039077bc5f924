/*
 * Declares a request's lifecycle callbacks, typed by the result; RawBodyRequest uses it with
 * String.
 */
package com.veldaro.sdk.core.utils;

/**
 * 请求回调：before在请求加入队列前调用，success/error/cancel之后总会调用after
 */
public interface VolleyListener<T> {
    void before();

    void success(T result);

    void error(String message);

    void cancel();

    void after();
}
