package com.branoro.web.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds BLE devices for BluetoothAdapterPlugin: an LE scan on the adapter's scanner that reports
 * each device once (by address) to the listener until stop().
 */
@SuppressLint("MissingPermission")
public class BTDeviceFinder {

    public interface OnDeviceFoundListener {
        void onDeviceFound(BluetoothDevice device);
    }

    private static BTDeviceFinder instance;

    private final Context context;
    private final Set<String> found = new HashSet<>();
    private OnDeviceFoundListener listener;
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (device != null && found.add(device.getAddress()) && listener != null) {
                listener.onDeviceFound(device);
            }
        }
    };

    private BTDeviceFinder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BTDeviceFinder getInstance(Context context) {
        if (instance == null) {
            instance = new BTDeviceFinder(context);
        }
        return instance;
    }

    public void setOnDeviceFoundListener(OnDeviceFoundListener listener) {
        this.listener = listener;
    }

    /** Forgets the devices of the last scan and takes the adapter's scanner (none while Bluetooth is off). */
    public void prepare() {
        found.clear();
        takeScanner();
    }

    private void takeScanner() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    public void start() {
        if (scanner != null && !scanning) {
            scanner.startScan(scanCallback);
            scanning = true;
        }
    }

    /** Scans again within the same scan: the devices already reported are not reported again. */
    public void restart() {
        stop();
        takeScanner();
        start();
    }

    public void stop() {
        if (scanner != null && scanning) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }
}
