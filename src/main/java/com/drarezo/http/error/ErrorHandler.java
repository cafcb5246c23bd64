package com.drarezo.http.error;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.http.result.Result;
import com.drarezo.util.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Maps results and errors of the REST calls: which result codes mean an expired token, and what
 * message an error shows.
 */
public final class ErrorHandler {
    /** Codes the servers answer when the access token is no longer valid. */
    public static final int[] DEFAULT_EXPIRE_CODES = {30004, 60004, 40002};

    private ErrorHandler() {
    }

    /** Expired-token check with the default expire codes. */
    public static AccessTokenExpiredException parseResult(Result<?> result) {
        return parseResult(result, DEFAULT_EXPIRE_CODES);
    }

    /**
     * @return an AccessTokenExpiredException when the result's code is one of expireCodes (the
     * default codes when none are given), else null
     */
    public static AccessTokenExpiredException parseResult(Result<?> result, int... expireCodes) {
        if (result == null) {
            return null;
        }
        int[] codes = expireCodes == null || expireCodes.length == 0 ? DEFAULT_EXPIRE_CODES : expireCodes;
        for (int code : codes) {
            if (result.getCode() == code) {
                return new AccessTokenExpiredException(result.getCode(), result.getMsg());
            }
        }
        return null;
    }

    /** The text shown for an error, or null when it is shown nothing. */
    public static String getMessage(Throwable t) {
        if (t == null || t instanceof IgnoreException) {
            return null;
        }
        if (t instanceof SocketTimeoutException) {
            return "网络请求超时，请稍后重试";
        }
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        }
        if (t instanceof McHttpException && TextUtils.isEmpty(t.getMessage())) {
            return "请求失败(" + ((McHttpException) t).getErrorCode() + ")";
        }
        return t.getMessage();
    }

    public static void showError(Context context, Throwable t) {
        String msg = getMessage(t);
        if (context != null && !TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(context, msg);
        }
    }
}
