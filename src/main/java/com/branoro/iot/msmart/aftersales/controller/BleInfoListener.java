/*
 * Receives connection events from BleDeviceManager for one AfterSalesController. On success it
 * binds the connected device to the controller and calls finish; on failure it maps the error code
 * and calls reportError.
 */
package com.branoro.iot.msmart.aftersales.controller;

import android.bluetooth.BluetoothGatt;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.devices.BleDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

/**
 * BLE connection callback of the after-sales controller.
 */
public final class BleInfoListener extends MSBleInfoCallback {


    public BleInfoListener(AfterSalesController controller) {
        this.controller = controller;
    }

    public AfterSalesController controller;

    @Override
    public void connectFail(MSErrorMessage msMessage) {
        AfterSalesController.unregisterListener(controller);
        SdkLogger.logInfo(controller.tag, "connectFail = " + msMessage.toString());

        if (!AfterSalesController.isRunning(controller)) {
            return;
        }
        //Check Key
        int errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_DISCONNECT;
        String data = "请靠近设备一点";
        if (msMessage.getErrorCode() == ErrorCodes.errorCodeC) {
            errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_PUBLICKEY_FAILED;
            data = "check private key fail";
        } else if (msMessage.getErrorCode() == ErrorCodes.errorCodeD) {
            errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHECK_KEY_FAILED;
            data = "check public key fail";
        }
        controller.reportError(new MSErrorMessage(errorCode, data));
    }

    @Override
    public void connectSuccess(BluetoothGatt gatt) {
        SdkLogger.logInfo(controller.tag, "connectSuccess = ");
        if (!AfterSalesController.isRunning(controller)) {
            return;
        }
        controller.bleDevice = (BleDevice) BleDeviceManager.getInstance().getConnectedDevice(controller.scanInfo);
        SdkLogger.logInfo(controller.tag, "connectSuccess = " + (null == controller.bleDevice));
        controller.bleDevice.addListener(AfterSalesController.getConfigListener(controller));
        controller.info.setSessionId(controller.scanInfo.getMac());
        controller.info.setToken(controller.scanInfo.getDeviceType());
        controller.connected = true;
        controller.finish();
    }

    @Override
    public void onRssiChange(int rssiValue) {
    }

    @Override
    public void onReciverData(String mac, byte[] b) {

    }


    @Override
    public void onWriteDataNotify(String mac, byte[] b, boolean isSuccess) {
    }


}
