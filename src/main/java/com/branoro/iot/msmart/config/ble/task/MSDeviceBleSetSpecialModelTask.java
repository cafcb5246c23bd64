/*
 * Checks that the scanned module supports the special setting mode, then hands the whole setup to
 * a CpfModelTask. After a successful start, every other call is forwarded to that delegate. Before
 * the delegate exists, or if the check fails, the forwarding methods do nothing and the getters
 * return null.
 */
package com.branoro.iot.msmart.config.ble.task;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.AbstractDeviceConfig;
import com.branoro.iot.msmart.config3.ConfigState;
import com.branoro.iot.msmart.config3.MSDeviceConfigParams;
import com.branoro.iot.msmart.config3.MSDeviceConfigStep;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.config.auth.AuthTypeHolder;
import com.branoro.iot.msmart.config.auth.ConfigAction;
import com.branoro.iot.msmart.config.ble.params.MSDeviceBleConfigParams;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * 蓝牙特殊模式设置.
 */

public class MSDeviceBleSetSpecialModelTask extends AbstractDeviceConfig {

    /**
     * Stays null until startConfig passes its checks; every forwarding method tests it first.
     */
    public BleConfigTask delegateTask;


    @Override
    public final void startConfig(MSDeviceConfigParams params, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        // Params of any other type are a caller error and throw instead of reaching the callback.
        if (!(params instanceof MSDeviceBleConfigParams)) {
            throw new IllegalArgumentException("params is no MSDeviceBleConfigParams instance!");
        }

        MSDeviceBleConfigParams bleParams = (MSDeviceBleConfigParams) params;
        // A module with no protocol version (0 or less) or without the special flag is rejected
        // through callback.onError, and no delegate is made.
        if (bleParams.getMsBleScanInfo().getProVersion() <= 0 || !bleParams.getMsBleScanInfo().isSupportSpecial()) {
            MSErrorMessage error = new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET,
                    MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.BLEConfigErrorCode.CODE_BLE_BINDTYPR_UNSUPPORT),
                    "当前模组不支持这种设置模式类型");
            callback.onError(error);
            // Clears the callback after the error so no further progress reaches it.
            clearCallback();
            return;
        }
        delegateTask = new CpfModelTask();
        // Copies this task's type to the delegate before starting it, so it runs under the same
        // type.
        delegateTask.setType(getType());
        delegateTask.startConfig(params, callback);
    }

    @Override
    public final synchronized void onStateChanged(ConfigAction action, MSDataCallback<AuthTypeHolder>
            iotAuthParamsHandler, MSDataCallback<AuthTypeHolder> tcpAuthParamsHandler) {
        // State changes that arrive before the delegate exists are dropped.
        if (delegateTask == null) {
            return;
        }
        if (delegateTask != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask doConfigAction is not null");
            delegateTask.onStateChanged(action, iotAuthParamsHandler, tcpAuthParamsHandler);
        }
    }

    @Override
    public final void setCallback(MSProgressCallback<MSDevice, MSDeviceConfigStep> progressCallback) {
        // A callback set before startConfig is lost, since there is no delegate to hold it.
        if (delegateTask != null) {
            delegateTask.setCallback(progressCallback);
        }
    }

    @Override
    public final ConfigState getState() {
        if (delegateTask != null) {
            return delegateTask.getState();
        }
        return null;
    }

    @Override
    public final void stop() {
        if (delegateTask != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask stop is not null");
            delegateTask.stop();
        }
    }

    @Override
    public final void resume() {
        if (delegateTask != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask resume is not null");
            delegateTask.resume();
        }
    }

    @Override
    public final void onConfigParams(MSDeviceConfigParams params) {
        if (delegateTask != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask setDeviceConfigParams is not null");
            delegateTask.onConfigParams(params);
        }
    }

    @Override
    public final MSDeviceConfigParams getParams() {
        if (delegateTask != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask getDeviceConfigParams is not null");
            return delegateTask.getParams();
        }
        return null;
    }


    @Override
    public final MSProgressCallback<MSDevice, MSDeviceConfigStep> getCallback() {
        if (delegateTask != null) {
            return delegateTask.getCallback();
        }
        return null;
    }
}
