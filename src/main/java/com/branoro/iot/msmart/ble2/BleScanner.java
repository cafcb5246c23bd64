/*
 * Abstract base for a BLE scanner: subclasses implement start, stop and onScanResult, which
 * receives each raw advertisement and reports through an MSBleScanCallback.
 */
package com.branoro.iot.msmart.ble2;

import android.bluetooth.BluetoothDevice;

import com.branoro.iot.msmart.MSBLEModuleType;
import com.branoro.iot.msmart.MSBleScanCallback;

public abstract class BleScanner {
    /**
     * Taken from the runtime subclass, so each scanner logs under its own class name.
     */
    public String tag = this.getClass().getSimpleName();

    /**
     * Stays ALL until setModuleType is called.
     */
    public MSBLEModuleType moduleType = MSBLEModuleType.ALL;

    private MSBLEModuleType getModuleType() {
        return moduleType;
    }

    public final void setModuleType(MSBLEModuleType moduleType) {
        this.moduleType = moduleType;
    }

    public abstract void start();

    public abstract void onScanResult(BluetoothDevice device, int rssi,
                                      byte[] scanRecord, MSBleScanCallback callback);

    public abstract void stop();

}
