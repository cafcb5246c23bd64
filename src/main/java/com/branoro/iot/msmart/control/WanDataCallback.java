/*
 * Handles the cloud's HTTP response to a command sent over WAN and turns it into a WifiDatagram
 * for the next callback. A non-zero response code becomes a transport error, and when no reply is
 * expected the callback gets null. Otherwise the hex "reply" field is AES-decrypted with the two
 * token parts of the device's client context and set as the payload. The "timestamp" field becomes
 * the token and requestId becomes the device id. The extras map is attached to each error built
 * here.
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

public final class WanDataCallback implements MSDataCallback<MideaResponseBody> {
    public DeviceCommandSender device;
    public boolean expectReply;
    public MSDataCallback callback;
    public String requestId;
    public Map extras;

    public WanDataCallback(DeviceCommandSender device, boolean expectReply, MSDataCallback callback, String requestId, Map extras) {
        this.device = device;
        this.expectReply = expectReply;
        this.callback = callback;
        this.requestId = requestId;
        this.extras = extras;
    }

    // 处理异步响应
    @Override
    public final void onComplete(MideaResponseBody message) {
        handleResult(message);
    }

    @Override
    public final void onError(MSErrorMessage errorMessage) {
        // The upstream error is re-mapped through its HTTP code before the extras are attached.
        MSErrorMessage message = MSErrorMessage.getErrorMessageByHttpCode(errorMessage.getErrorCode(), errorMessage.getErrorMessage());
        message.setExtras(this.extras);
        callback.onError(message);
    }

    // 处理响应
    private void handleResult(MideaResponseBody message) {
        if (message.getCode() != 0) {
            // The server's code is wrapped with SRC_IOT as its source, so the caller can tell
            // server rejections from SDK-side failures.
            MSErrorMessage msRrrorMessage = new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_IOT, message.getCode()), message.getMessage(), this.extras);
            callback.onError(msRrrorMessage);
            return;
        }

        // Commands sent without expecting a reply end here, so the downstream callback must accept
        // null.
        if (!expectReply) {
            callback.onComplete(null);
            return;
        }

        String data = message.getString("reply", null);
        String time = message.getString("timestamp", null);

        WifiDatagram wifiDatagram = new WifiDatagram();
        wifiDatagram.setDeviceId(requestId);

        // A missing timestamp gives Long.MAX_VALUE. A non-numeric one is swallowed, so the token
        // keeps the datagram's default and processing continues.
        if (!TextUtils.isEmpty(time)) {
            try {
                long timeValue = Long.parseLong(time);
                wifiDatagram.setToken(timeValue);

            } catch (Exception e) {

            }
        } else {
            wifiDatagram.setToken(Long.MAX_VALUE);
        }

        wifiDatagram.setDeviceId(requestId);

        // A reply with no data still counts as success and yields a zero-length payload.
        if (TextUtils.isEmpty(data)) {
            SdkLogger.logInfo("Send data by wan success: but body is null");
            wifiDatagram.setPayload(new byte[0]);
            callback.onComplete(wifiDatagram);
            return;
        }

        AesCipher.getInstance();
        // Both decryption key parts are read from the client context that belongs to device.
        byte[] dataWithPadding = AesCipher.getInstance().decrypt(ByteUtils.hexStringToBytes(data), DeviceCommandSender.getClientContext(device).getTokenPartOneBytes(), DeviceCommandSender.getClientContext(device).getTokenPartTwoBytes());
        // A null result means the reply could not be decrypted; it is reported as an illegal
        // transport result, and the raw hex is logged.
        if (dataWithPadding == null) {
            SdkLogger.logInfo("Send data by wan fail, get raw reply : " + data);
            MSErrorMessage msRrrorMessage = new MSErrorMessage(MSErrorCode.getErrCode(MSErrorCode.BusinessCode.TRANSPORT, MSErrorCode.SrcCode.SRC_IOT, MSErrorCode.TransportErrorCode.CODE_TRANSPORT_RESULT_ILLEGAL), "MSDevice protocol illegal!", this.extras);
            callback.onError(msRrrorMessage);
            return;
        }

        // The decrypted bytes are read as a String in the platform default charset and then
        // converted by ByteUtils.stringToBytes to form the payload.
        byte[] encrypted = ByteUtils.stringToBytes(new String(dataWithPadding));
        SdkLogger.logInfo("Send data by wan success: " + ByteUtils.bytesToHexString(encrypted));
        wifiDatagram.setPayload(encrypted);

        callback.onComplete(wifiDatagram);
    }
}
