/*
 * Listens for a BleManager connection result in order to restart a configuration that stalled on
 * certificate setup. On connect it resets the task to IDLE, which startConfig requires, and starts
 * again with the parameters and progress callback kept by CertVerifyCallback. On disconnect it
 * reports a certificate error through that progress callback.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class CertInitRetryCallback implements BleManager.BleListener {
    public CertVerifyCallback parentCallback;

    public CertInitRetryCallback(final CertVerifyCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    public final void onConnected() {
        BleConfigTask.setState(this.parentCallback.task, ConfigState.STATE_IDLE);
        this.parentCallback.task.startConfig(this.parentCallback.params, this.parentCallback.callback);
    }

    @Override
    public final void onDisconnected() {
        this.parentCallback.callback.onError(new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.CommonConfigErrorCode.CODE_CONFIG_GET_CERT_ERROR), "程序出现异常"));
    }
}
