/*
 * Receives the outcome of one verify-key request. On success it notifies each listener of the
 * verifier and then stops the verifier. On error it schedules another MSG_VERIFY on the verifier's
 * handler.
 */
package com.branoro.iot.msmart.cert;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class VerifyKeyCallback implements MSCallback {

    public KeyVerifier verifier;

    public VerifyKeyCallback(KeyVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public final void onComplete() {
        SdkLogger.logInfo(verifier.tag, "get key success");

        // 获取成功，回调所有callback
        for (CertSuccessCallback callback: verifier.listeners) {
            callback.success();
        }

        verifier.stop();
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        SdkLogger.logError(verifier.tag, errorMessage.toString());

        if (verifier.retryCount <= 0) {
            verifier.handler.sendEmptyMessageDelayed(KeyVerifier.MSG_VERIFY, KeyVerifier.RETRY_DELAY_MS);
        } else {
            // The delay is 1000 ms plus 2000 ms per retry already used: 1000 ms with 3 left, 3000
            // ms with 2 and 5000 ms with 1. At 0, every later attempt waits 30000 ms.
            verifier.handler.sendEmptyMessageDelayed(KeyVerifier.MSG_VERIFY, KeyVerifier.BASE_DELAY_MS + (KeyVerifier.MAX_RETRY_COUNT - verifier.retryCount) * 2 * KeyVerifier.BASE_DELAY_MS);
            verifier.retryCount--;
        }
    }
}
