/*
 * Loads the BLE configuration task for the scanned protocol version by building its class name,
 * then forwards every lifecycle call to it. Version 3, for example, loads MSDeviceBleConfig3Task.
 * If no class has that name, or creating it fails, the callback gets an error and delegate is not
 * assigned. startConfig must come first. Before it, forwarding calls do nothing and getters return
 * null.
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
 * BLE配网任务：按扫描信息中的协议版本加载对应的配网任务，并将所有操作转交给该任务
 */

public class MSDeviceBleConfigTask extends AbstractDeviceConfig {
    /**
     * Assigned only when a class for the version loads and is created. Otherwise it keeps its
     * earlier value, which is null on a first start.
     */
    public BleConfigTask delegate;

    /**
     * 继续配网
     */
    @Override
    public final void resume() {
        if (delegate != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask resume is not null");
            delegate.resume();
        }
    }

    /**
     * 确认参数
     */
    @Override
    public final void onParamsSet(MSDeviceConfigParams params) {
        // This runs only once a delegate exists, so parameters confirmed before startConfig are
        // lost.
        if (delegate != null) {
            SdkLogger.logDebug("baseDeviceBleConfigTask confirmConfig is not null");
            delegate.onParamsSet(params);
        }
    }

    @Override
    public final void startConfig(MSDeviceConfigParams configParams, MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        // Only BLE params carry the scan info and its protocol version. Any other type throws
        // instead of reaching the callback.
        if (!(configParams instanceof MSDeviceBleConfigParams)) {
            throw new IllegalArgumentException("params is no MSDeviceBleConfigParams instance!");
        }

        MSDeviceBleConfigParams params = (MSDeviceBleConfigParams) configParams;

        try {
            //按协议版本加载对应的任务类
            Class bleClass = Class.forName("com.branoro.iot.msmart.config.ble.task.MSDeviceBleConfig" + params.getMsBleScanInfo().getProVersion() + "Task");

            // The loaded class needs an accessible no-argument constructor and must be a
            // BleConfigTask. If it is not a BleConfigTask, the cast throws and the generic catch
            // below handles it.
            delegate = (BleConfigTask) bleClass.newInstance();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            MSErrorMessage error = new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.BLEConfigErrorCode.CODE_BLE_BINDTYPR_UNSUPPORT), "当前模组不支持这种绑定类型");
            // The unsupported-bind-type error goes to the callback, and clearCallback then drops
            // it.
            callback.onError(error);
            clearCallback();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            MSErrorMessage error = new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.CONFIG_NET, MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.BLEConfigErrorCode.CODE_BLE_BINDTYPR_UNSUPPORT), "程序出现异常");
            callback.onError(error);
            clearCallback();
            return;
        }


        // The type is copied before the start, so the loaded task runs with the type this wrapper
        // was given.
        delegate.setType(getType());
        delegate.startConfig(params, callback);
    }

    @Override
    public final void setCallback(MSProgressCallback<MSDevice, MSDeviceConfigStep> callback) {
        if (delegate != null)
            delegate.setCallback(callback);
    }

    /**
     * This method is synchronized on the wrapper, so state changes reach the delegate one at a
     * time.
     */
    @Override
    public final synchronized void onStateChanged(ConfigAction action, MSDataCallback<AuthTypeHolder> passThroughActionCallback, MSDataCallback<AuthTypeHolder> toDeviceCallback) {
        if (delegate != null) {
            delegate.onStateChanged(action, passThroughActionCallback, toDeviceCallback);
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
        // A null result means no task has been loaded, either because startConfig has not run or
        // because loading failed.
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
