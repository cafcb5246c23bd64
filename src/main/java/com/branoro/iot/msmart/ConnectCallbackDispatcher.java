/*
 * Receives every callback from one device's connection manager and keeps BleDeviceManager's maps
 * in step: success moves the mac into connectedDevices, while failure removes it from both device
 * maps and from the pending connect callbacks. Each event is then passed on, first to the mac's
 * status listeners and then to its pending connect callbacks. Through the manager's static
 * accessors it reads and changes the live maps.
 */
package com.branoro.iot.msmart;

import android.bluetooth.BluetoothGatt;

import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.devices.GattConnectionManager;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.model.MSBleScanInfo;

import java.util.Set;

public final class ConnectCallbackDispatcher extends MSBleInfoCallback {

    public BleDeviceManager manager;
    public MSBleScanInfo scanInfo;
    public GattConnectionManager device;

    public ConnectCallbackDispatcher(BleDeviceManager manager, MSBleScanInfo scanInfo, GattConnectionManager device) {
        this.manager = manager;
        this.scanInfo = scanInfo;
        this.device = device;
    }

    /**
     * The mac is removed from both device maps and from the pending callbacks before listeners run,
     * so a connect() made from inside a failure callback starts a new attempt of its own.
     */
    @Override
    public final void connectFail(MSErrorMessage msErrorMessage) {
        // A released device's late disconnect is not the failure of the mac's next connection.
        Object current = BleDeviceManager.getConnectingDevices(manager).containsKey(scanInfo.getMac())
                ? BleDeviceManager.getConnectingDevices(manager).get(scanInfo.getMac())
                : BleDeviceManager.getConnectedDevices(manager).get(scanInfo.getMac());
        // If the mac has no entry in either map, current is null and the failure is still
        // delivered.
        if (current != null && current != device) {
            return;
        }
        // The mac is dropped from both maps, because a failure can follow either a connection
        // attempt or an established connection.
        BleDeviceManager.getConnectedDevices(manager).remove(scanInfo.getMac());
        BleDeviceManager.getConnectingDevices(manager).remove(scanInfo.getMac());
        // The waiting callbacks are taken out of the map too, so a connect() made from a callback
        // below registers its own callback for the new attempt.
        Set<MSBleInfoCallback> pendingCallbacks = BleDeviceManager.getPendingCallbacks(manager, scanInfo.getMac());
        BleDeviceManager.getPendingCallbackMap(manager).remove(scanInfo.getMac());
        SdkLogger.logInfo(BleDeviceManager.getTag(manager), "清楚所有链接的callback");

        // Status listeners are read after the removals but stay registered, so they also hear
        // about later connects of this mac.
        Set<MSBleInfoCallback> statusListeners = BleDeviceManager.getStatusListeners(manager, scanInfo.getMac());
        for (MSBleInfoCallback callback : statusListeners) {
            callback.connectFail(msErrorMessage);
        }
        for (MSBleInfoCallback callback : pendingCallbacks) {
            callback.connectFail(msErrorMessage);
        }
    }

    @Override
    public final void connectSuccess(BluetoothGatt gatt) {
        SdkLogger.logInfo(BleDeviceManager.getTag(manager), "connectSuccess");

        // Pending connect callbacks are not removed on success; they go on receiving this device's
        // data and RSSI events until a disconnect or a failure.
        BleDeviceManager.getConnectedDevices(manager).put(scanInfo.getMac(), device);
        BleDeviceManager.getConnectingDevices(manager).remove(scanInfo.getMac());

        Set<MSBleInfoCallback> statusListeners = BleDeviceManager.getStatusListeners(manager, scanInfo.getMac());
        for (MSBleInfoCallback callback : statusListeners) {
            callback.connectSuccess(gatt);
        }
        // 回调所有 connect 的监听
        Set<MSBleInfoCallback> pendingCallbacks = BleDeviceManager.getPendingCallbacks(manager, scanInfo.getMac());
        for (MSBleInfoCallback connectCallback : pendingCallbacks) {
            SdkLogger.logInfo(BleDeviceManager.getTag(manager), "connectSuccess callback");
            connectCallback.connectSuccess(gatt);
        }
    }

    @Override
    public final void onWriteDataNotify(String uuid, byte[] data, boolean success) {
        // Each of the data and RSSI handlers below reads both sets again from the manager at call
        // time, so callbacks added or removed since connect are taken into account.
        Set<MSBleInfoCallback> statusListeners = BleDeviceManager.getStatusListeners(manager, scanInfo.getMac());
        for (MSBleInfoCallback statusListener : statusListeners) {
            statusListener.onWriteDataNotify(uuid, data, success);
        }

        Set<MSBleInfoCallback> pendingCallbacks = BleDeviceManager.getPendingCallbacks(manager, scanInfo.getMac());
        for (MSBleInfoCallback pendingCallback : pendingCallbacks) {
            pendingCallback.onWriteDataNotify(uuid, data, success);
        }
    }

    @Override
    public final void onReadDataNotify(String uuid, byte[] data, boolean readAll) {
        Set<MSBleInfoCallback> statusListeners = BleDeviceManager.getStatusListeners(manager, scanInfo.getMac());
        for (MSBleInfoCallback statusListener : statusListeners) {
            statusListener.onReadDataNotify(uuid, data, readAll);
        }

        Set<MSBleInfoCallback> pendingCallbacks = BleDeviceManager.getPendingCallbacks(manager, scanInfo.getMac());
        for (MSBleInfoCallback pendingCallback : pendingCallbacks) {
            pendingCallback.onReadDataNotify(uuid, data, readAll);
        }
    }

    @Override
    public final void onReciverData(String uuid, byte[] data) {
        Set<MSBleInfoCallback> statusListeners = BleDeviceManager.getStatusListeners(manager, scanInfo.getMac());
        for (MSBleInfoCallback statusListener : statusListeners) {
            statusListener.onReciverData(uuid, data);
        }

        Set<MSBleInfoCallback> pendingCallbacks = BleDeviceManager.getPendingCallbacks(manager, scanInfo.getMac());
        for (MSBleInfoCallback pendingCallback : pendingCallbacks) {
            pendingCallback.onReciverData(uuid, data);
        }
    }

    @Override
    public final void onRssiChange(int rssi) {

        Set<MSBleInfoCallback> statusListeners = BleDeviceManager.getStatusListeners(manager, scanInfo.getMac());
        for (MSBleInfoCallback statusListener : statusListeners) {
            statusListener.onRssiChange(rssi);
        }

        Set<MSBleInfoCallback> pendingCallbacks = BleDeviceManager.getPendingCallbacks(manager, scanInfo.getMac());
        for (MSBleInfoCallback pendingCallback : pendingCallbacks) {
            pendingCallback.onRssiChange(rssi);
        }
    }
}
