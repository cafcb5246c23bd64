/*
 * Receives the certificate manager's session result for a task whose start was held back because
 * no center certificate was present. Completion posts the head step, already linked by
 * startConfig, through restartConfig. An error reports a certificate error code through the
 * caller's progress callback unless a key verify intercept is set.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class CertVerifyCallback implements MSCallback {
    public final BleConfigTask task;
    public final MSDeviceConfigParams params;
    public final MSProgressCallback callback;

    public CertVerifyCallback(final BleConfigTask task, MSDeviceConfigParams params, MSProgressCallback callback) {
        this.task = task;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        BleConfigTask.restartConfig(this.task, this.params, this.callback);
    }

    @Override
    public final void onError(final MSErrorMessage msErrorMessage) {
        // With an intercept set, no error reaches the caller from this method.
        if (MSInterface.getInstance().getKeyVerifyIntercept() != null) {
            new CertInitRetryCallback(this);
            return;
        }
        // The error goes straight to the caller; the task's own state is not changed here.
        this.callback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.CommonConfigErrorCode.CODE_CONFIG_GET_CERT_ERROR), "程序出现异常"));
    }
}
