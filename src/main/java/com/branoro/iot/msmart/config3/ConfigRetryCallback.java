/*
 * Reacts to a BLE connection result after a failed key check, either restarting config through the
 * adapter or reporting the same private-key error that ConfigCallbackWrapper reports.
 */
package com.branoro.iot.msmart.config3;

import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * 配网重试监听器
 */

public final class ConfigRetryCallback implements BleManager.BleListener {

    public ConfigCallbackWrapper wrapper;
    public MSErrorMessage errorMessage;

    public ConfigRetryCallback(ConfigCallbackWrapper wrapper, MSErrorMessage errorMessage) {
        this.wrapper = wrapper;
        this.errorMessage = errorMessage;
    }

    @Override
    public void onConnected() {
        ConfigCallbackWrapper wrapper = this.wrapper;
        // A restart is only made if the wrapper's session still matches the adapter generation; a
        // stale connect does nothing.
        if (wrapper.sessionId != MSDeviceConfigAdapter.getGeneration(wrapper.adapter)) {
            return;
        }

        // 重新启动配网
        wrapper.adapter.startConfig(wrapper.type, wrapper.params, wrapper.callback);
    }

    @Override
    public void onDisconnected() {
        // 配网失败
        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET,
                MSErrorCode.SrcCode.SRC_SDK,
                MSErrorCode.CommonConfigErrorCode.CODE_CONFIG_PRIVATEKEY_ERROR);
        // Unlike onConnected, no session check is made here, so the error is reported even for an
        // older session.
        wrapper.callback.onError(new MSErrorMessage(errCode, errorMessage.getErrorMessage()));
    }
}
