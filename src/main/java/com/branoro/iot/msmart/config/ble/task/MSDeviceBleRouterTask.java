/*
 * Updates a device's router settings over BLE by handing the work to a BleWifiConfigTask. That
 * happens only when the scanned protocol version is above 0; otherwise the callback gets an error.
 * As in the sibling wrappers, startConfig creates the delegate and every other call is forwarded
 * to it. Before that, those calls do nothing or return null.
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
import com.branoro.iot.msmart.config.ble.params.MSBleRouterParams;
import com.branoro.iot.msmart.entity.MSDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * 通过BLE更新设备路由的任务，操作转交给具体的任务
 */

public class MSDeviceBleRouterTask extends AbstractDeviceConfig {
    /**
     * Assigned only on the supported branch of startConfig. The error branch leaves it as it was,
     * which is null on a first start.
     */
    public BleConfigTask delegate;

    /**
     * 继续配网
     */
    @Override
    public final void start4() {
        // This is forwarded only after startConfig has created a delegate; before that it does
        // nothing.
        if (delegate != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask resume is not null");
            delegate.start4();
        }
    }

    /**
     * 确认参数
     */
    @Override
    public final void onParamsSet(MSDeviceConfigParams params) {
        if (delegate != null) {
            SdkLogger.logDebug("baseDeviceBleRouterTask confirmConfig is not null");
            delegate.onParamsSet(params);
        }
    }

    @Override
    public final void startConfig(MSDeviceConfigParams params, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        // This wrapper requires router params, not the general BLE config params, and throws on
        // any other type.
        if (!(params instanceof MSBleRouterParams)) {
            throw new IllegalArgumentException("params is no MSBleRouterParams instance!");
        }

        // Every version above 0 uses the same task. Version 0, or any lower value, goes to the
        // error branch.
        if (((MSBleRouterParams) params).getMsBleScanInfo().getProVersion() > 0) {
            delegate = new BleWifiConfigTask();
            // The type is set before starting, so the delegate starts with the wrapper's type.
            delegate.setType(getType());
            delegate.startConfig(params, callback);
        } else {
            // The error reports that this module cannot update its router. After the callback
            // hears it, clearCallback drops the callback.
            MSErrorMessage error = new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.BLEConfigErrorCode.CODE_BLE_BINDTYPR_UNSUPPORT), "当前模组不支持更新路由功能");
            callback.onError(error);
            clearCallback();
        }
    }

    @Override
    public final void setCallback(MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        // A callback set before startConfig is dropped, because there is no delegate yet to hold
        // it.
        if (delegate != null)
            delegate.setCallback(callback);
    }

    @Override
    public final synchronized void onStateChanged(ConfigAction p1, MSDataCallback<AuthTypeHolder> p2, MSDataCallback<AuthTypeHolder> p3) {
        if (delegate != null) {
            delegate.onStateChanged(p1, p2, p3);
        }
    }

    @Override
    public final void stop() {
        if (delegate != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask stop is not null");
            delegate.stop();
        }
    }

    @Override
    public final void onConfigParams(MSDeviceConfigParams params) {
        if (delegate != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask setDeviceConfigParams is not null");
            delegate.onConfigParams(params);
        }
    }

    @Override
    public final ConfigState getState() {
        // A null result means no router task exists, either before startConfig or after a version
        // 0 rejection.
        if (delegate != null) {
            return delegate.getState();
        }

        return null;
    }

    @Override
    public final MSProgressCallback<MSDevice, MSDeviceConfigStep> getCallback() {
        if (delegate != null) {
            return delegate.getCallback();
        }
        return null;
    }

    @Override
    public final MSDeviceConfigParams getParams() {
        if (delegate != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask getDeviceConfigParams is not null");
            return delegate.getParams();
        }
        return null;
    }
}
