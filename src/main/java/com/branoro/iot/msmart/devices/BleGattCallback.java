/*
 * Turns Android GATT client events into updates and calls on a shared GattConnectionManager, which
 * holds the connection flags, handler, callbacks and MTU that this class reads and writes. A
 * successful connect requests an MTU, then schedules service discovery on the manager's handler
 * 200 ms later and arms message 16 as a 10-second connect timeout. A discovery result cancels both
 * and hands the GATT to tryDiscoverServices, and so does each MTU reply. Failures and disconnects
 * go to handleConnectionChange, while notifications, reads, RSSI and write results are passed to
 * the manager or its infoCallback.
 */
package com.branoro.iot.msmart.devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.branoro.iot.msmart.MSCallback;
import com.branoro.iot.msmart.common.utils.ByteUtils;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.entity.MSErrorMessage;

public final class BleGattCallback extends BluetoothGattCallback {

    /**
     * The callbacks below keep no state of their own; connection flags, timers, queues and MTU all
     * live on this manager.
     */
    public GattConnectionManager device;

    public BleGattCallback(GattConnectionManager bleDevice) {
        super();
        this.device = bleDevice;
    }

    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // status 本身的状态0（连接成功）,newState是建立连接的状态
        SdkLogger.logInfo(device.logTag, "连接" + status + "\\" + newState + "\\");
        // Cleared on each connection event, whatever the outcome, so the manager no longer sees a
        // connect attempt as in progress.
        device.isConnecting = false;
        if (status == BluetoothGatt.GATT_SUCCESS) {// 成功状态
            if (newState == BluetoothProfile.STATE_CONNECTED) { // 建立连接状态
                SdkLogger.logInfo(device.logTag,"ble 连接成功");
                // 连接成功
                if (device.mConnectionState == newState) {
                    SdkLogger.logInfo(device.logTag,"已经是连接成功的状态不需要回调");
                    return;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 250 is requested on a fresh connection; once needRequestMtu is false,
                        // which the write-timeout path in BleTimeoutHandler sets, the manager's
                        // getMtuSize() value is requested instead.
                        int mtu = 250;
                        if (!device.needRequestMtu) {
                            mtu = device.getMtuSize();
                        }

                        // The reply arrives in onMtuChanged, which also calls tryDiscoverServices.
                        boolean requestMtu = gatt.requestMtu(mtu);
                        SdkLogger.logInfo(device.logTag, "requestMtu :" + requestMtu);
                    }

                    // Stored before any work is posted, so a duplicate CONNECTED event takes the
                    // early return above.
                    device.mConnectionState = newState;
                    // The task is created once and reused, so removeCallbacks in
                    // onServicesDiscovered can cancel it by the same reference.
                    if (device.delayedTask == null) {
                        device.delayedTask = () -> scheduleServiceDiscovery(gatt);
                    }

                    if (device.handler != null) {
                        // Discovery starts 200 ms later; message 16 fires after 10 s and makes
                        // BleTimeoutHandler call scheduleReconnect unless onServicesDiscovered
                        // removes it first.
                        device.handler.postDelayed(device.delayedTask, 200);
                        device.handler.sendEmptyMessageDelayed(16, 10000);
                    }
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {// 断开连接状态
                SdkLogger.logInfo(device.logTag, "断开连接" + status);
                // Whether a reconnect should follow is taken from isAvailable before the shared
                // disconnect handling runs.
                device.reconnectPending = device.isAvailable();
                device.handleConnectionChange(gatt, status, newState);
            } else if (newState == BluetoothProfile.STATE_CONNECTING) {// 正在连接的状态
                SdkLogger.logInfo(device.logTag, "连接中");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTING) {// 正在断开连接的状态
                SdkLogger.logInfo(device.logTag, "断开连接中");
            }
        } else {// 失败状态,失败状态无论new什么都需要重连
            // Any non-success status takes the same path as a clean disconnect whatever newState
            // is, so a failed connect attempt also reaches handleConnectionChange.
            SdkLogger.logDebug(device.logTag, "retry count = " + device.reconnectCount);
            device.reconnectPending = device.isAvailable();
            device.handleConnectionChange(gatt, status, newState);
        }
    }

    /**
     * 连接成功后，主要是搜索服务的等
     */
    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // Discovery has answered, so the 10-second connect timeout and any pending discovery retry
        // are cancelled before anything else.
        if (device.handler != null) {
            if (device.handler.hasMessages(16)) {
                device.handler.removeMessages(16);
            }
            device.handler.removeCallbacks(device.delayedTask);
        }

        // Only the first result is acted on, because the delayed task can call discoverServices
        // several times before one answer arrives.
        if (device.isDiscovered) {
            return;
        }

        if (gatt != null) {
            // The RSSI value comes back through onReadRemoteRssi and is passed to infoCallback.
            gatt.readRemoteRssi();
        }

        // Set before the status check, so a failed discovery also blocks later results; recovery
        // then relies on scheduleReconnect.
        device.isDiscovered = true;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            SdkLogger.logInfo(device.logTag, "onServicesDiscovered status:" + status); // 连接成功后搜索服务
            device.tryDiscoverServices(gatt);
        } else {
            device.scheduleReconnect();
        }
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }


    @Override
    public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        SdkLogger.logInfo(device.logTag, "onCharacteristicRead status:" + status);
        Integer type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // Notifies infoCallback before looking up the per-UUID callback.
        if (device.infoCallback != null)
            device.infoCallback.onReadDataNotify(characteristic.getUuid().toString(), null, status == BluetoothGatt.GATT_SUCCESS);
        // Read callbacks are looked up by the characteristic's UUID string; the infoCallback call
        // above gets no value, only a success flag.
        MSCallback callback = device.readCallbacks.get(characteristic.getUuid().toString());
        SdkLogger.logInfo(device.logTag, "读数据的回调是否为空" + (callback == null));
        if (callback != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onComplete();
            } else {
                callback.onError(new MSErrorMessage(status, "unkown error"));
            }
            device.readCallbacks.remove(callback);
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        SdkLogger.logInfo(device.logTag, "onDescriptorWrite " + status + " uuid:" + descriptor.getCharacteristic().getUuid());
        device.onDescriptorWritten(status, descriptor);
    }

    @Override
    public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        device.onCharacteristicWritten(characteristic, status);
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(bluetoothGatt, characteristic);
        // Any incoming notification counts as a reply, so the write timeout (message 17) is
        // cancelled; if it fired, BleTimeoutHandler would halve the packet size and resend or
        // reconnect.
        if (device.handler != null && device.handler.hasMessages(17)) {
            device.handler.removeMessages(17);
        }
        // The first byte, read as unsigned, is only used in the log line.
        Integer type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        byte[] data = characteristic.getValue();
        SdkLogger.logInfo(device.logTag, "onCharacteristicChanged type:" + type + " value:" + ByteUtils.toHexString(data) + " uuid:" + characteristic.getUuid());
        if (device.infoCallback != null)
            device.infoCallback.onReciverData(characteristic.getUuid().toString(), data);
    }


    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        if (device.infoCallback != null)
            device.infoCallback.onRssiChange(rssi);
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, final int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
        // Set even when the request failed, and discovery goes ahead either way; only a successful
        // reply changes the payload size.
        device.isMtuResponded = true;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // For example, an MTU of 250 gives a payload size of 240 and an MTU of 23 gives 20;
            // above 40 bytes, 10 are kept back instead of 3.
            SdkLogger.logInfo(device.logTag, "The mut is:" + mtu);
            // 包头占了前面3个字节，所以只有 mtu-3个字节有效
            device.mtuSize = mtu > 40 ? mtu - 10 : mtu - 3;
        }
        device.tryDiscoverServices(gatt);
    }

    /**
     * Runs as the manager's delayedTask: while services are not yet discovered it calls
     * discoverServices and, if the request is accepted, reposts itself every 200 ms until
     * onServicesDiscovered sets isDiscovered and removes the task.
     */
    private void scheduleServiceDiscovery(BluetoothGatt gatt) {
        // Locking on the manager keeps the isDiscovered check and the discovery request together
        // against other code that synchronizes on the same object.
        synchronized (device) {
            if (!device.isDiscovered) {
                if (gatt.discoverServices()) {
                    if (device.handler != null && device.delayedTask != null) {
                        SdkLogger.logInfo(device.logTag, "discoverServices success");
                        device.handler.postDelayed(device.delayedTask, 200);
                    }
                }
            }
        }
    }
}
