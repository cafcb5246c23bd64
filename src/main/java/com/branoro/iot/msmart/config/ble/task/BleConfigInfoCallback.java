/*
 * Passes BLE connection events from BleDeviceManager back to the BleConfigTask that owns this
 * callback. An RSSI change is posted through the task's handler to its progress callback. A
 * successful connection, while the task is running, looks up the connected BleDevice, registers
 * the task's packet callback on it and calls onConnected. A failed connection maps its ErrorCodes
 * value to a BLE config error code and message, and reports them through reportErrorWithRetry.
 * Write and receive notifications are left empty; device frames reach the task through
 * BleDataCallback instead.
 */
package com.branoro.iot.msmart.config.ble.task;

import android.bluetooth.BluetoothGatt;

import com.branoro.iot.msmart.BleDeviceManager;
import com.branoro.iot.msmart.MSBleInfoCallback;
import com.branoro.iot.msmart.ble.ErrorCodes;
import com.branoro.iot.msmart.common.utils.MSErrorCode;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.config3.MSProgressCallback;
import com.branoro.iot.msmart.devices.BleDevice;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class BleConfigInfoCallback extends MSBleInfoCallback {
    /**
     * The task this callback reports to; its running state decides whether connect events are
     * acted on.
     */
    public BleConfigTask ownerTask;

    public BleConfigInfoCallback(final BleConfigTask msBleDeviceSetupTask) {
        this.ownerTask = msBleDeviceSetupTask;
    }

    @Override
    public final void onRssiChange(final int rssi) {
        // The callback is captured here, so the posted runnable uses this reference even if the
        // task clears its callback before the message runs.
        final MSProgressCallback msProgressCallback = this.ownerTask.getCallback();
        if (BleConfigTask.getMainHandler(this.ownerTask) != null) {
            BleConfigTask.getMainHandler(this.ownerTask).post(()
                    -> {
                        if (msProgressCallback != null) {
                            msProgressCallback.onRssiChange(rssi);
                        }
            });
        }
    }

    @Override
    public final void onWriteDataNotify(final String uuid, final byte[] data, final boolean success) {
    }

    @Override
    public final void onReciverData(final String uuid, final byte[] data) {
    }

    @Override
    public final void connectSuccess(final BluetoothGatt bluetoothGatt) {
        // Events that arrive after stop, failure or success are ignored, because isRunning is true
        // only in RUNNING or WAITING.
        if (this.ownerTask.isRunning()) {
            SdkLogger.logError(this.ownerTask.tag, "isRunning is running");
            // The device is taken from the manager's connected set by scan info, replacing
            // whatever connectDevice cached from the connecting set.
            this.ownerTask.bleDevice = (BleDevice) BleDeviceManager.getInstance().getConnectedDevice(this.ownerTask.bleConfigParams.getMsBleScanInfo());
            SdkLogger.logError(this.ownerTask.tag, "isRunning is running " + this.ownerTask.bleDevice);
            BleConfigTask task = this.ownerTask;
            // From here on, every frame the device sends reaches onDataReceived through
            // BleDataCallback; clearCallback detaches it again.
            task.bleDevice.addListener(BleConfigTask.getDataCallback(task));
            this.ownerTask.onConnected();
        } else {
            SdkLogger.logError(this.ownerTask.tag, "isRunning is null");
        }
    }

    @Override
    public final void connectFail(final MSErrorMessage msErrorMessage) {
        SdkLogger.logInfo(this.ownerTask.tag, "连接失败了" + this.ownerTask.isRunning());
        // A failure that arrives after the task has ended is only logged, so a late disconnect
        // cannot report a second error.
        if (!this.ownerTask.isRunning()) {
            return;
        }
        // These defaults survive only for codes that match none of the checks below, and such
        // codes leave with retry set to true by the fall-through.
        int errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_DISCONNECT;
        String errorMessage = "请靠近设备一点";
        boolean retry = false;
        // The labeled block acts as a switch: each matching branch sets code, message and retry
        // flag and breaks out. Example: errorCodeD gives CODE_BLE_CHECK_KEY_FAILED with retry
        // true, while KEY_EXCHANGE_FAILED keeps the incoming message and leaves retry false.
        mapError:
        {
            if (msErrorMessage.getErrorCode() != ErrorCodes.errorCodeC) {
                if (msErrorMessage.getErrorCode() == ErrorCodes.errorCodeD) {
                    errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_CHECK_KEY_FAILED;
                    errorMessage = "check public key fail";
                    retry = true;
                    break mapError;
                }
                if (msErrorMessage.getErrorCode() == ErrorCodes.KEY_EXCHANGE_FAILED) {
                    errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_CERT_VERIFY_FAIL;
                    errorMessage = msErrorMessage.getErrorMessage();
                    break mapError;
                }
                if (msErrorMessage.getErrorCode() == ErrorCodes.MODULE_CERT_FAILED) {
                    errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_CERT_VERIFY_FAIL_BY_MODULE;
                    errorMessage = "cert verify fail by module";
                    break mapError;
                }
                // This branch does not break, so it shares the fall-through that sets retry to
                // true.
                if (msErrorMessage.getErrorCode() == ErrorCodes.errorCodeUnsupportedVersion) {
                    errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_BINDTYPR_UNSUPPORT;
                    errorMessage = "not support version";
                }
                retry = true;
                break mapError;
            }
            // Reached only when the incoming code equals errorCodeC.
            errorCode = MSErrorCode.BLEConfigErrorCode.CODE_BLE_GET_PUBLICKEY_FAILED;
            errorMessage = "check private key fail";
            retry = true;
        }
        // The failure is not left waiting, so the task moves to STATE_ERROR and clearCallback
        // tears it down.
        this.ownerTask.reportErrorWithRetry(errorCode, errorMessage, retry);
    }
}
