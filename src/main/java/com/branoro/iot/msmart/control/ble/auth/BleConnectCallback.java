/*
 * Connects link events for one configuration session to BleConfigHandler. RSSI changes are
 * re-posted to the session's main handler and passed to its direct-connect callback. A failed
 * connect ends configuration with a mapped error. A successful connect attaches the session's data
 * listener to the connected BleDevice, records its MAC and device type, and sends handler message
 * 2. Connect results are ignored once the session's handler has stopped.
 */
package com.branoro.iot.msmart.control.ble.auth;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;

import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.control.ble.MSDeviceDirectConnectCallback;
import com.branoro.iot.msmart.devices.BleDevice;
import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * 蓝牙连接和数据监听回调管理类
 */
public final class BleConnectCallback extends MSBleInfoCallback {
    public BleConfigHandler session;

    public BleConnectCallback(BleConfigHandler session) {
        this.session = session;
    }

    @Override
    public void onRssiChange(int i) {
        // The direct-connect callback is read only when the posted task runs, in notifyRssi. With
        // no main handler the RSSI value is dropped.
        Handler handler = session.mainHandler;
        if (handler != null) {
            handler.post(() -> BleConnectCallback.this.notifyRssi(i));
        }
    }

    private void notifyRssi(int rssi) {
        MSDeviceDirectConnectCallback callback = session.directConnectCallback;
        if (callback != null) {
            callback.onRssiChange(rssi);
        }
    }

    @Override
    public void onWriteDataNotify(String uuid, byte[] data, boolean success) {
    }

    @Override
    public void onReciverData(String uuid, byte[] data) {
    }

    @Override
    public void connectFail(MSErrorMessage errorMessage) {
        // This runs before the running check, so the listener is detached even for a session that
        // has already stopped.
        BleConfigHandler.removeDataListener(session);
        SdkLogger.logInfo(session.TAG, "connectFail = " + errorMessage.toString());
        if (!BleConfigHandler.isHandlerRunning(session)) {
            return;
        }
        String errorInfo;
        int code;

        // Any error code other than the two key-check codes below keeps CODE_BLE_DISCONNECT with
        // the Chinese hint text.
        code = MSErrorCode.BLEConfigErrorCode.CODE_BLE_DISCONNECT;
        if (errorMessage.getErrorCode() == ErrorCodes.errorCodeC) {
            code = MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_PUBLICKEY_FAILED;
            errorInfo = "check private key fail";
        } else if (errorMessage.getErrorCode() == ErrorCodes.errorCodeD) {
            code = MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHECK_KEY_FAILED;
            errorInfo = "check public key fail";
        } else {
            errorInfo = "请靠近设备一点";
        }
        session.failConfig(
                new MSErrorMessage(code, errorInfo));
    }

    @Override
    public void connectSuccess(BluetoothGatt bluetoothGatt) {
        SdkLogger.logInfo(session.TAG, "connectSuccess = ");
        if (!BleConfigHandler.isHandlerRunning(session)) {
            return;
        }
        // The device is stored on the session before the listener is added, because
        // ConfigDataListener.onFrameSent reads session.device.
        session.device = (BleDevice) BleDeviceManager.getInstance().getConnectedDevice(session.scanInfo);
        SdkLogger.logInfo(session.TAG, "connectSuccess = " + (session.device == null));
        session.device.addListener(BleConfigHandler.getDataListener(session));
        session.directConnectBean.setMac(session.scanInfo.getMac());
        session.directConnectBean.setDeviceType(session.scanInfo.getDeviceType());
        session.sendMessageWhat(2);
    }


}
