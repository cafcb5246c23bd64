/*
 * Turns a server response to a WAN command into the same WifiDatagram shape that a direct reply
 * has, then passes it to the wrapped callback. A zero code means success. In that case the hex
 * reply is decrypted with AesCipher using two token parts from the controller's client, and the
 * datagram is filled with the plaintext, the server timestamp as its token, and deviceId. A
 * nonzero code, a failed decryption or a transport error becomes an MSErrorMessage carrying the
 * caller's extras.
 */
package com.branoro.iot.msmart.control;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.WifiDatagram;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.crypto.AesCipher;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.util.Map;

/**
 * Callback of WAN command sent to device
 */
public final class WanResponseCallback implements MSDataCallback {

    /**
     * Downstream receiver: every path in this class ends in exactly one call on it.
     */
    public MSDataCallback callback;
    public DeviceController controller;
    public String deviceId;
    /**
     * Attached to every error this class raises, and never to successful datagrams.
     */
    public Map extras;

    public WanResponseCallback(DeviceController controller,
                        String deviceId,
                        MSDataCallback callback,
                        Map extras) {
        this.controller= controller;
        this.deviceId = deviceId;
        this.callback = callback;
        this.extras = extras;
    }

    /**
     * Handle WAN device response
     */
    private void handleResponse(MideaResponseBody responseBody) {
        if (responseBody.getCode() == 0) {
            String encryption = responseBody.getString("reply", null);
            String timestampString = responseBody.getString("timestamp", null);
            // Wrap the reply into a datagram so it is handled like directly received data
            WifiDatagram mockWifiDatagram = new WifiDatagram();
            mockWifiDatagram.setDeviceId(deviceId);
            if (!TextUtils.isEmpty(timestampString)) {
                try {
                    mockWifiDatagram.setToken(Long.parseLong(timestampString));
                } catch (Exception e) {
                    // do nothing
                }
            } else {
                mockWifiDatagram.setToken(Long.MAX_VALUE);
            }
            // The body is empty, only the request ID is assembled for the body
            if (TextUtils.isEmpty(encryption)) {
                SdkLogger.logInfo("Send data by wan success: but body is null");
                mockWifiDatagram.setPayload(new byte[0]);
                callback.onComplete(mockWifiDatagram);
                return;
            }

            // Decrypt the reply body
            byte[] data = ByteUtils.hexToBytes(encryption);
            AesCipher.init();
            byte[] reallyData = AesCipher.getInstance().decrypt(data,
                    DeviceController.getClient(controller).getTokenPartOneBytes(),
                    DeviceController.getClient(controller).getTokenPartTwoBytes());
            if (null == reallyData) {
                SdkLogger.logInfo("Send data by wan fail, get raw reply : " + encryption);
                int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_IOT, MSErrorCode.TransportErrorCode.CODE_TRANSPORT_RESULT_ILLEGAL);
                MSErrorMessage errorMessage = new MSErrorMessage(errCode,
                        "MSDevice protocol illegal!", extras);
                callback.onError(errorMessage);
                return;
            }
            byte[] realResult = ByteUtils.stringToBytes(new String(reallyData));
            SdkLogger.logInfo("Send data by wan success: " + ByteUtils.bytesToHex(realResult));
            mockWifiDatagram.setPayload(realResult);
            callback.onComplete(mockWifiDatagram);
            return;
        }
        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_IOT, responseBody.getCode());
        MSErrorMessage errorMessage = new MSErrorMessage(errCode, responseBody.getMessage(), extras);
        callback.onError(errorMessage);
    }

    @Override
    public void onComplete(Object result) {
        MideaResponseBody responseBody = (MideaResponseBody) result;
        // Only code 0 is treated as success; any other code is folded into a transport error code
        // with the IoT source at the end.
        if (responseBody.getCode() == 0) {
            String encryption = responseBody.getString("reply", null);
            String timestampString = responseBody.getString("timestamp", null);
            // Wrap the reply into a datagram so it is handled like directly received data
            WifiDatagram mockWifiDatagram = new WifiDatagram();
            // The datagram's device id is set to the id this callback was built with, not one
            // taken from the response.
            mockWifiDatagram.setDeviceId(deviceId);
            if (!TextUtils.isEmpty(timestampString)) {
                try {
                    // If the timestamp text is present but not a number, the exception is
                    // swallowed and the token is left as the datagram was constructed.
                    mockWifiDatagram.setToken(Long.parseLong(timestampString));
                } catch (Exception e) {
                    // do nothing
                }
            } else {
                // With no timestamp, the token becomes Long.MAX_VALUE, so it ranks above every
                // real timestamp in any ordering by token.
                mockWifiDatagram.setToken(Long.MAX_VALUE);
            }
            // The body is empty, only the request ID is assembled for the body
            if (TextUtils.isEmpty(encryption)) {
                SdkLogger.logInfo("Send data by wan success: but body is null");
                // A success with no reply still completes, with a zero-length payload rather than
                // null, so receivers can read the payload without a null check.
                mockWifiDatagram.setPayload(new byte[0]);
                callback.onComplete(mockWifiDatagram);
                return;
            }

            // Decrypt the reply body
            byte[] data = ByteUtils.hexToBytes(encryption);
            // init runs before getInstance on every reply; the decryption keys come from the
            // controller's client through the static getClient accessor.
            AesCipher.init();
            byte[] reallyData = AesCipher.getInstance().decrypt(data,
                    DeviceController.getClient(controller).getTokenPartOneBytes(),
                    DeviceController.getClient(controller).getTokenPartTwoBytes());
            // A null plaintext is the only decryption failure checked; the raw hex reply is logged
            // and an illegal-result error is returned.
            if (null == reallyData) {
                SdkLogger.logInfo("Send data by wan fail, get raw reply : " + encryption);
                int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                        MSErrorCode.SrcCode.SRC_IOT, MSErrorCode.TransportErrorCode.CODE_TRANSPORT_RESULT_ILLEGAL);
                MSErrorMessage errorMessage = new MSErrorMessage(errCode,
                        "MSDevice protocol illegal!", extras);
                callback.onError(errorMessage);
                return;
            }
            // The plaintext bytes are read as a String with the platform default charset and
            // converted again by ByteUtils.stringToBytes, so the payload is that conversion's
            // output, not the raw plaintext.
            byte[] realResult = ByteUtils.stringToBytes(new String(reallyData));
            SdkLogger.logInfo("Send data by wan success: " + ByteUtils.bytesToHex(realResult));
            mockWifiDatagram.setPayload(realResult);
            callback.onComplete(mockWifiDatagram);
            return;
        }
        int errCode = MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT,
                MSErrorCode.SrcCode.SRC_IOT, responseBody.getCode());
        // The server's own message text becomes the error message.
        MSErrorMessage errorMessage = new MSErrorMessage(errCode, responseBody.getMessage(), extras);
        callback.onError(errorMessage);
    }

    @Override
    public void onError(MSErrorMessage errorMessage) {
        // Transport failures are remapped through getErrorMessageByHttpCode using the incoming
        // code and message, and the caller's extras are then set on the new message.
        MSErrorMessage localErrorMessage = MSErrorMessage.getErrorMessageByHttpCode(
                errorMessage.getErrorCode(), errorMessage.getErrorMessage());
        localErrorMessage.setExtras(extras);
        callback.onError(localErrorMessage);
    }
}
