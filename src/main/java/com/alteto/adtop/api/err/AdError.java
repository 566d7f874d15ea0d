/*
 * Error value passed to ad callbacks: a numeric code and an optional message. create builds one.
 * getMsg returns the explicit message when it is non-empty, otherwise the built-in text for the
 * code from the static getMessage table, which any caller can also use without an instance.
 */
package com.alteto.adtop.api.err;

import android.text.TextUtils;

public class AdError {
    public static final int ERROR_CODE_TIME_OUT = 200001;
    public static final int ERROR_CODE_PARAMS_ERR = 200002;
    public static final int ERROR_CODE_INIT_ADN_ADAPTER_ERROR = 100001;
    public static final int ERROR_CODE_INIT_SPLASH_ADAPTER_ERROR = 100002;
    public static final int ERROR_CODE_ADN_SPLASH_VIEW_IS_NULL = 300001;
    /**
     * code is public and mutable while msg is private, so changing code later changes getMsg's
     * fallback text but never an explicit message.
     */
    public int code;
    private String msg;

    public static AdError create(int code) {
        return create(code, null);
    }

    public static AdError create(int code, String msg) {
        AdError adError = new AdError();
        adError.code = code;
        adError.msg = msg;
        return adError;
    }

    public static String getMessage(int code) {
        String msg;
        switch (code) {
            case ERROR_CODE_INIT_ADN_ADAPTER_ERROR:
                msg = "初始化IAdapter异常";
                break;
            case ERROR_CODE_PARAMS_ERR:
                msg = "参数有误";
                break;
            case ERROR_CODE_TIME_OUT:
                msg = "请求广告超时";
                break;
            case ERROR_CODE_ADN_SPLASH_VIEW_IS_NULL:
                msg = "ADN返回的splash view是null";
                break;
            case ERROR_CODE_INIT_SPLASH_ADAPTER_ERROR:
                msg = "初始化Splash Adapter异常";
                break;
            default:
                msg = "未知异常";
                break;
        }
        return msg;
    }

    public String getMsg() {
        // TextUtils.isEmpty is true for null, so create(code) always falls back to the table. For
        // example, create(ERROR_CODE_TIME_OUT).getMsg() returns the request-timeout text, and an
        // unlisted code such as 999 returns the unknown-error text.
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return getMessage(code);
    }
}
