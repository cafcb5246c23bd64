/*
 * Picks one concrete BLE binding task from the scan info in the params, then forwards every
 * lifecycle call to it. startConfig must run first, because it is what fills delegate. Until then,
 * every forwarding method does nothing and every getter returns null. The choice walks an ordered
 * chain of checks, so a device that meets several conditions gets the first task that matches.
 * When nothing matches, the callback gets an unsupported-bind-type error and no delegate is
 * assigned.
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
 * BLE绑定任务：根据扫描信息选择具体的配网任务，并将所有操作转交给该任务
 */

public class MSDeviceBleBindTask extends AbstractDeviceConfig {
    /**
     * Assigned only by startConfig. It stays null when the scan info matches no task, so later
     * calls are dropped without notice.
     */
    public BleConfigTask delegate;

    /**
     * 继续配网
     */
    @Override
    public final void resume() {
        // Before startConfig, or after an unsupported scan result on the first start, there is
        // nothing to resume and the call is ignored.
        if (delegate != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask resume is not null");
            delegate.resume();
        }
    }


    @Override
    public final void startConfig(MSDeviceConfigParams configParams, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        // Only BLE params carry the scan info read below. Any other type is a caller error, so it
        // throws instead of reporting through the callback.
        if (!(configParams instanceof MSDeviceBleConfigParams)) {
            throw new IllegalArgumentException("params is no MSDeviceBleConfigParams instance!");
        }
        MSDeviceBleConfigParams params = (MSDeviceBleConfigParams) configParams;

        // Order matters here. The three protocol-version checks come first, so a version 1 device
        // that supports both mesh 3 and beacon gets the mesh task. A bletype 0 device reaches the
        // plain BLE task only if it has version 0 or lacks all three flags.
        if (params.getMsBleScanInfo().getProVersion() > 0 && params.getMsBleScanInfo().isSupportMesh3()) {
            delegate = new MeshExchangeTask();
        } else if (params.getMsBleScanInfo().getProVersion() > 0 && params.getMsBleScanInfo().isSupportBeacon()) {
            delegate = new CloudConfigTask();
        } else if (params.getMsBleScanInfo().getProVersion() > 0 && params.getMsBleScanInfo().isCanBindByDev()) { //支持设备绑定
            delegate = new StandardBleConfigTask();
        } else if (params.getMsBleScanInfo().getDeviceBletype() == 0) {
            delegate = new BleDeviceConfigTask();
        } else if (params.getMsBleScanInfo().getDeviceBletype() == 1 && params.getMsBleScanInfo().getProVersion() > 0 && params.getMsBleScanInfo().isCanBleTranport() ) {
            delegate = new BleComboConfigTask();
        } else {
            // The error branch does not assign delegate, so the wrapper keeps whatever delegate it
            // had before, which is null on a first start. The callback hears the error and
            // clearCallback then drops it.
            MSErrorMessage error = new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.BLEConfigErrorCode.CODE_BLE_BINDTYPR_UNSUPPORT), "当前模组不支持这种绑定类型");
            callback.onError(error);
            clearCallback();
            return;
        }

        // The type is copied before the start, so the chosen task runs with the same type this
        // wrapper was given.
        delegate.setType(getType());
        delegate.startConfig(params, callback);
    }

    @Override
    public final void setCallback(MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        if (delegate != null)
            delegate.setCallback(callback);
    }

    @Override
    public final synchronized void onStateChanged(ConfigAction action,
                                                  MSDataCallback<AuthTypeHolder> onSuccess,
                                                  MSDataCallback<AuthTypeHolder> onFailure) {
        // This method is synchronized on the wrapper, so concurrent state changes reach the
        // delegate one at a time.
        if (delegate != null && delegate != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask doConfigAction is not null");
            delegate.onStateChanged(action, onSuccess, onFailure);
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
        // A null result means no task has been chosen yet, and callers must treat it as not
        // started.
        if (delegate != null) {
            return delegate.getState();
        }

        return null;
    }

    @Override
    public final MSProgressCallback<MSDevice, MSDeviceConfigStep> getCallback() {
        // Before a delegate exists, this returns null even if a callback was passed to
        // setCallback, because setCallback is also dropped then.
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
