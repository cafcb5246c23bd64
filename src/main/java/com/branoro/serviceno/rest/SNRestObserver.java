/*
 * Handles errors for service-account requests only once: onError disposes the subscription,
 * optionally shows the error, and then calls onFailed; a call that arrives after disposal is
 * ignored.
 */
package com.branoro.serviceno.rest;

import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.result.Result;
import com.branoro.map.sdk.rest.result.MapObserver;

/**
 * 服务号 rxjava 统一处理 类
 */
public abstract class SNRestObserver<T extends Result> extends MapObserver<T> {

    public static final String TAG = "SNRestObserver";


    @Override
    public void onError(Throwable e) {
        if (isDisposed()) {
            return;
        }
        dispose();

        // 是否显示错误信息
        boolean showToast = showToast(e);
        if (showToast) {
            ErrorHandler.showError(getContext(), e);
        }

        onFailed(e);
    }

}
