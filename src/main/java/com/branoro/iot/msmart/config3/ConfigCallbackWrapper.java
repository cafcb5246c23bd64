/*
 * Receives the result of a key check and, if the session is still current, either starts the
 * config task or reports a private-key error with the CONFIG_NET business code and SDK source
 * code. Each instance captures the adapter, the session id it was made for, and the type, params
 * and listener needed to start the config task.
 */
package com.branoro.iot.msmart.config3;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * 配网回调
 *
 */
public final class ConfigCallbackWrapper implements MSCallback {
    /**
     * 所属Adapter
     */
    public final MSDeviceConfigAdapter adapter;
    /**
     * Adapter会话ID
     */
    public final int sessionId;
    /**
     * 配网类型
     */
    public final MSDeviceConfigType type;
    /**
     * 配网参数
     */
    public final MSDeviceConfigParams params;
    /**
     * 配网进度回调
     */
    public final MSProgressCallback callback;

    public ConfigCallbackWrapper(MSDeviceConfigAdapter adapter,
                          int sessionId,
                          MSDeviceConfigType type,
                          MSDeviceConfigParams params,
                          MSProgressCallback callback) {
        this.adapter = adapter;
        this.sessionId = sessionId;
        this.type = type;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        // A result for a session id that differs from the adapter's current generation is stale
        // and is dropped, so an old check cannot start or fail a newer session.
        if (sessionId != MSDeviceConfigAdapter.getGeneration(adapter)) {
            return;
        }

        // 密钥校验成功
        MSDeviceConfigAdapter.startConfigTask(adapter, type, params, callback);
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        if (sessionId != MSDeviceConfigAdapter.getGeneration(adapter)) {
            return;
        }

        // When a key-verify interceptor is set, a ConfigRetryCallback is built from this wrapper
        // and the error, and the method returns without calling callback.onError.
        if (MSInterface.getInstance().getKeyVerifyIntercept() != null) {
            new ConfigRetryCallback(this, errorMessage);
            return;
        }

        // 密钥校验失败
        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET,
                MSErrorCode.SrcCode.SRC_SDK,
                MSErrorCode.CommonConfigErrorCode.CODE_CONFIG_PRIVATEKEY_ERROR);
        // Only the original message text is kept; its code is replaced with the composed
        // private-key error code.
        callback.onError(new MSErrorMessage(errCode, errorMessage.getErrorMessage()));
    }
}
