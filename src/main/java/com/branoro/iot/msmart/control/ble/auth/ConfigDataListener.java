/*
 * Routes frames for a configuration session. Received frames go by message type to the session's
 * version, auth, auth-type and mode-switch handlers, and any other type goes to onDataReceived.
 * Sent frames go to the transport listener and acknowledged frames go to the OTA task. Failed
 * frames are logged, and only command -91 is handled further.
 */
package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.callback.PacketCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;

public final class ConfigDataListener implements PacketCallback {
    public BleConfigHandler session;

    public ConfigDataListener(BleConfigHandler session) {
        this.session = session;
    }

    @Override
    public void onFrameReceived(int msgType, byte[] data) {
        SdkLogger.logInfo(session.TAG, "onConfigReciverData = " + msgType);
        // Dispatch configuration frames by their message type
        if (msgType == 99) {
            session.parseVersionResponse(data);
            return;
        }
        if (msgType == 102) {
            BleConfigHandler.onAuthResponse(session, data);
            return;
        }
        if (msgType == 13) {
            BleConfigHandler.onAuthTypeReport(session, data);
            return;
        }
        if (msgType == 11) {
            BleConfigHandler.onModeSwitchResponse(session, data);
            return;
        }
        session.onDataReceived(msgType, data);
    }

    @Override
    public void onFrameSent(int commandId, byte[] data) {
        // This uses session.device, which BleConnectCallback sets before adding this listener.
        if (BleConfigHandler.getTransportListener(session) != null) {
            BleConfigHandler.getTransportListener(session)
                    .onReciverTranportData(session.device.getMac(), commandId, data);
        }
    }

    @Override
    public void onFrameAcked(int commandId, byte[] data) {
        if (BleConfigHandler.getOtaTask(session) != null) {
            BleConfigHandler.getOtaTask(session).handleResponse(data);
        }
    }

    @Override
    public void onFrameFailed(int commandId, byte[] data) {
        SdkLogger.logInfo(session.TAG, "onSpecialReviverData = " + commandId);
        if (commandId == -91) {
            BleConfigHandler.onFaultReport(session, data);
        }
    }
}
