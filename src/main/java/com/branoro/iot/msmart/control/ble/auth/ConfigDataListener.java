package com.branoro.iot.msmart.control.ble.auth;

import com.branoro.iot.msmart.callback.PacketCallback;
import com.branoro.iot.msmart.common.utils.SdkLogger;

/**
 * Routes every incoming frame from the device to the session's configuration handlers.
 */
public final class ConfigDataListener implements PacketCallback {
    public BleConfigHandler session;

    public ConfigDataListener(BleConfigHandler session) {
        this.session = session;
    }

    @Override
    public void onFrameReceived(int i, byte[] bArr) {
        SdkLogger.logInfo(session.TAG, "onConfigReciverData = " + i);
        // Dispatch configuration frames by their message type
        if (i == 99) {
            session.parseVersionResponse(bArr);
            return;
        }
        if (i == 102) {
            BleConfigHandler.onAuthResponse(session, bArr);
            return;
        }
        if (i == 13) {
            BleConfigHandler.onAuthTypeReport(session, bArr);
            return;
        }
        if (i == 11) {
            BleConfigHandler.onModeSwitchResponse(session, bArr);
            return;
        }
        session.onDataReceived(i, bArr);
    }

    @Override
    public void onFrameSent(int commandId, byte[] data) {
        // Forwards sent frames to the transport listener only when one is registered.
        if (BleConfigHandler.getTransportListener(session) != null) {
            BleConfigHandler.getTransportListener(session)
                    .onReciverTranportData(session.device.getMac(), commandId, data);
        }
    }

    @Override
    public void onFrameAcked(int commandId, byte[] data) {
        // Acknowledged frames feed the OTA handler only while one exists.
        if (BleConfigHandler.getOtaTask(session) != null) {
            BleConfigHandler.getOtaTask(session).handleResponse(data);
        }
    }

    @Override
    public void onFrameFailed(int commandId, byte[] data) {
        SdkLogger.logInfo(session.TAG, "onSpecialReviverData = " + commandId);
        // Only command -91 is treated as a fault report; other failed frames are just logged.
        if (commandId == -91) {
            BleConfigHandler.onFaultReport(session, data);
        }
    }
}
