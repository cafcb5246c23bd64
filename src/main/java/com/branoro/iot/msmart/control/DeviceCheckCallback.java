/*
 * Receives the state map that the Lua engine decodes for a SendDataTask, stores it in the
 * DeviceRegistry under the task's device serial number, and reports the outcome to the task's own
 * callback. When the store succeeds, the same map goes to onComplete. When updateState returns
 * false, the result becomes a device-not-exists transport error. Errors from the engine pass
 * straight through.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.Map;

/**
 * Callback receiving the state map produced by the lua engine
 */
public final class DeviceCheckCallback implements MSDataCallback {

    /**
     * Supplies both the device whose serial number keys the registry entry and the callback that
     * receives the final result.
     */
    public SendDataTask sendRequestTask;

    public DeviceCheckCallback(SendDataTask task) {
        this.sendRequestTask = task;
    }

    /**
     * Update the device status in the cache
     */
    private void verifyAndNotify(final Map<String, Object> deviceStateMap) {
        // DeviceRegistry status cache refresh
        if ( DeviceRegistry.getInstance().updateState(
                sendRequestTask.device.getDeviceSN(), deviceStateMap) ) {
            sendRequestTask.callback.onComplete(deviceStateMap);
        } else {
            int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                    MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS);
            sendRequestTask.callback.onError(
                    new MSErrorMessage(errCode, "MSDevice not added", null));
        }
    }

    /**
     * The result is cast without a check, so anything other than a Map fails with
     * ClassCastException before the registry is touched.
     */
    @Override
    public void onComplete(Object result) {
        // The response from the Lua script is parsed into Map format data
        Map<String, Object> deviceStateMap = (Map<String, Object>) result;
        // DeviceRegistry status cache refresh
        if ( DeviceRegistry.getInstance().updateState(
                sendRequestTask.device.getDeviceSN(), deviceStateMap) ) {
            sendRequestTask.callback.onComplete(deviceStateMap);
        } else {
            int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                    MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_DEVICE_NOT_EXISTS);
            sendRequestTask.callback.onError(
                    new MSErrorMessage(errCode, "MSDevice not added", null));
        }
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        sendRequestTask.callback.onError(errorMessage);
    }

}
