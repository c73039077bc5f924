/*
 * Turns numeric SDK error codes into fixed Chinese messages for display, using a single switch.
 */
package com.veldaro.sdk.core.others;

/**
 * 主要功能：错误码对应的提示信息。 <br>
 */
public final class ErrorCodes {

    /**
     * Only the listed codes have messages; for example 55005 gives the user-cancelled text, while
     * 55006, which is not listed, falls to the unknown-error default.
     */
    public static String getErrorMsg(int code) {
        switch (code) {
            case 55002:
                return "兑换码功能未开启";
            case 55003:
                return "支付功能未开启";
            case 55004:
                return "没有可用的支付方式";
            case 55005:
                return "用户取消了支付";
            case 55007:
                return "支付方式所需的应用或SDK不存在";
            case 55008:
                return "该支付方式没有此计费点";
            case 55009:
                return "支付失败";
            case 55010:
                return "缺少读取手机状态权限";
            case 55011:
                return "获取计费点超时";
            case 59993:
                return "数据解析失败";
            case 59994:
                return "网络请求失败";
            case 59998:
                return "服务器返回错误";
            default:
                return "未知错误";
        }
    }
}
