/*
 * Turns a WAN reply datagram into a device state for the caller's callback. When transparent
 * decoding is on and the payload is longer than four bytes, the payload and the datagram token are
 * pushed into the DeviceRegistry singleton for deviceId, with the token used as the push time. The
 * refreshed state is then delivered with a request_id extra; in every other case the registry's
 * current state is delivered without decoding. A rejected push becomes a decode-failed transport
 * error, and upstream errors are logged and passed on unchanged.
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

public final class TransparentDataCallback2 implements MSDataCallback<WifiDatagram> {

    public DeviceCommandSender device;
    public boolean decodeTransparent;
    public String deviceId;
    public MSDataCallback callback;

    public TransparentDataCallback2(DeviceCommandSender device, boolean decodeTransparent, String deviceId, MSDataCallback callback) {
        this.device = device;
        this.decodeTransparent = decodeTransparent;
        this.deviceId = deviceId;
        this.callback = callback;
    }

    private void handleResponse(WifiDatagram wifiDataFrame) {
        //透传数据的数据解码
        if (!decodeTransparent || wifiDataFrame.getPayload() == null || wifiDataFrame.getPayload().length <= 4) {
            MSDeviceState deviceState = DeviceRegistry.getInstance().getState(deviceId);
            callback.onComplete(deviceState);
            return;
        }
        byte[] payload = wifiDataFrame.getPayload();
        // In WanDataCallback the token holds the reply's timestamp, or Long.MAX_VALUE when the
        // server sent none.
        long time = wifiDataFrame.getToken();

        SdkLogger.logDebug("The receive transparent data time:" + time);

        // The push reports whether the registry accepted the data; false falls through to the
        // decode-failed error below.
        if (DeviceRegistry.getInstance().onPushDataWithTime(deviceId, payload, time)) {
            MSDeviceState deviceState = DeviceRegistry.getInstance().getState(deviceId);
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put("request_id", wifiDataFrame.getDeviceId());
            deviceState.setExtras(extras);
            if (deviceState != null) {
                callback.onComplete(deviceState);
                return;
            }
        }
        MSErrorMessage msErrorMessage = new MSErrorMessage(
                MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_STATE_RESULT_DECODE_FAILED),
                "Protocol resole failed!", null);
        SdkLogger.logError("Parse device response protocol failed: " + msErrorMessage.toString());
        callback.onError(msErrorMessage);

    }

    @Override
    public final void onComplete(WifiDatagram wifiDatagram) {
        // Same gate as in handleResponse: an empty payload, such as the one WanDataCallback builds
        // for a reply with no body, delivers the stored state as is.
        if (!decodeTransparent || wifiDatagram.getPayload() == null || wifiDatagram.getPayload().length <= 4) {
            MSDeviceState deviceState = DeviceRegistry.getInstance().getState(deviceId);
            callback.onComplete(deviceState);
            return;
        }
        byte[] payload = wifiDatagram.getPayload();
        long time = wifiDatagram.getToken();

        SdkLogger.logDebug("The receive transparent data time:" + time);

        // A false result, or a null state after a successful push, both end in the error at the
        // bottom.
        if (DeviceRegistry.getInstance().onPushDataWithTime(deviceId, payload, time)) {
            MSDeviceState deviceState = DeviceRegistry.getInstance().getState(deviceId);
            Map<String, Object> extras = new HashMap<String, Object>();
            // The datagram's device id field carries the request id that WanDataCallback sets, not
            // this callback's deviceId.
            extras.put("request_id", wifiDatagram.getDeviceId());
            deviceState.setExtras(extras);
            if (deviceState != null) {
                callback.onComplete(deviceState);
                return;
            }
        }
        MSErrorMessage msErrorMessage = new MSErrorMessage(
                MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_SDK,
                        MSErrorCode.TransportErrorCode.CODE_STATE_RESULT_DECODE_FAILED),
                "Protocol resole failed!", null);
        SdkLogger.logError("Parse device response protocol failed: " + msErrorMessage.toString());
        callback.onError(msErrorMessage);
    }

    @Override
    public final void onError(MSErrorMessage msSdkMessage) {
        // Errors skip decoding entirely and reach the caller as received.
        SdkLogger.logError("send data by wan error " + msSdkMessage.toString());
        callback.onError(msSdkMessage);
    }

}
