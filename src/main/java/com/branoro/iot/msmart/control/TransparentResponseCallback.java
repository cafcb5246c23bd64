/*
 * Handles a device's reply to a transparent send. The datagram payload and its token, used as the
 * receive time, go to DeviceRegistry.handleDataWithTime for the ControlTask's device serial. If
 * the registry accepts the data and then holds a state for that device, the state gets an extras
 * map with request_id set to the datagram's device id and is delivered to the task's callback.
 * Otherwise a state-result-decode-failed error is logged and reported. Transport errors pass
 * through unchanged.
 */
package com.branoro.iot.msmart.control;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSDeviceState;
import com.branoro.iot.msmart.entity.MSErrorMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Callback of data sent to device response
 */
public final class TransparentResponseCallback implements MSDataCallback {

    public DeviceController.ControlTask target;

    public TransparentResponseCallback(DeviceController.ControlTask task) {
        this.target = task;
    }

    /**
     * Applies the same registry-then-callback steps as onComplete to an already cast datagram.
     */
    private void handleTransparentData(WifiDatagram wifiDatagram) {
        byte[] payload = wifiDatagram.getPayload();
        long receiveTime = wifiDatagram.getToken();

        // 根据接收到的时间,(比较时间戳的大小)
        SdkLogger.logDebug("The receive transparent data time:" + receiveTime);
        if (DeviceRegistry.getInstance().
                handleDataWithTime(DeviceController.ControlTask.getDevice(target).getDeviceSN(), payload, receiveTime)) {
            MSDeviceState deviceState = DeviceRegistry.getInstance().getStateBySn(
                    DeviceController.ControlTask.getDevice(target).getDeviceSN());
            if ( deviceState != null ) {
                Map extra = new HashMap();
                extra.put("request_id", wifiDatagram.getDeviceId());
                deviceState.setExtras(extra);
                DeviceController.ControlTask.getCallback(target).onComplete(deviceState);
                return;
            }
        }

        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_STATE_RESULT_DECODE_FAILED);
        MSErrorMessage errorMessage = new MSErrorMessage(
                errCode, "Protocol resole failed!", null);
        SdkLogger.logError("Parse device response protocol failed: "
                + errorMessage.toString());
        DeviceController.ControlTask.getCallback(target).onError(errorMessage);
    }

    @Override
    public void onComplete(Object result) {
        // The result must be a WifiDatagram; any other type fails the cast.
        WifiDatagram wifiDatagram = (WifiDatagram) result;
        byte[] payload = wifiDatagram.getPayload();
        // The datagram token is passed as the receive time for the registry's time-based check
        // before the payload is applied.
        long receiveTime = wifiDatagram.getToken();

        // Based on the time received, (compare time stamp size)
        SdkLogger.logDebug("The receive transparent data time:" + receiveTime);
        if (DeviceRegistry.getInstance().
                handleDataWithTime(DeviceController.ControlTask.getDevice(target).getDeviceSN(), payload, receiveTime)) {
            MSDeviceState deviceState = DeviceRegistry.getInstance().getStateBySn(
                    DeviceController.ControlTask.getDevice(target).getDeviceSN());
            // A true result from the registry is not enough: a missing state after the update
            // still falls through to the decode-failed error.
            if ( deviceState != null ) {
                // A fresh map holding only request_id is built for each reply and set on the state
                // before delivery.
                Map extra = new HashMap();
                extra.put("request_id", wifiDatagram.getDeviceId());
                deviceState.setExtras(extra);
                DeviceController.ControlTask.getCallback(target).onComplete(deviceState);
                return;
            }
        }

        // Reached both when the registry rejects the payload and when no state exists afterwards.
        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_SDK, MSErrorCode.TransportErrorCode.CODE_STATE_RESULT_DECODE_FAILED);
        MSErrorMessage errorMessage = new MSErrorMessage(
                errCode, "Protocol resole failed!", null);
        SdkLogger.logError("Parse device response protocol failed: "
                + errorMessage.toString());
        DeviceController.ControlTask.getCallback(target).onError(errorMessage);
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        DeviceController.ControlTask.getCallback(target).onError(errorMessage);
    }

}
