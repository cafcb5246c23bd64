/*
 * Passes the key-fetch result back to CertLoader. On success it first runs every pending
 * CertSuccessCallback and then lets CertLoader notify the wrapped callback; on failure it hands
 * the error straight to CertLoader.notifyError.
 */
package com.branoro.iot.msmart.cert.session;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.cert.CertSuccessCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.List;

/**
 * 密钥获取结果回调，成功时通知所有等待中的回调
 */
public final class SessionCallback implements MSCallback {
    public MSCallback callback;
    public CertLoader keyStore;

    public SessionCallback(CertLoader keyStore, MSCallback callback) {
        this.keyStore = keyStore;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        // 后续为获取密钥成功后的处理
        List<CertSuccessCallback> callbacks = CertLoader.getPendingCallbacks(keyStore);
        // Pending callbacks run in list order, all before notifyComplete.
        for (CertSuccessCallback aCallback : callbacks) {
            aCallback.success();
        }
        CertLoader.notifyComplete(keyStore, callback);
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        CertLoader.notifyError(keyStore, callback, errorMessage);
    }
}
