/*
 * Serves as a Cordova plugin that lets a web page read the Bluetooth adapter state, stream BLE
 * devices found by a scan, and stop that scan. Scan state lives in the fields: the finder is
 * created once, found devices accumulate in scanDevices, and scanCallbackContext stays open to
 * receive one result per device until stopScan clears it. Location permission is requested after
 * the scan starts, and a grant restarts the scan. Unrecognised actions go to PermissionPlugin.
 */
package com.branoro.web.plugin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.branoro.web.bluetooth.BTDeviceFinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供web蓝牙扫描接口
 */
public class BluetoothAdapterPlugin extends PermissionPlugin {
    /**
     * Created on the first scan and reused for later scans.
     */
    public BTDeviceFinder mBtDevFinder;
    /**
     * Devices are appended per report without de-duplication. The list is cleared at the start of
     * each scan but not by stopScan, so getDeviceByMac still works after stopping.
     */
    public List<BluetoothDevice> scanDevices = new ArrayList<>();
    public BTDeviceFinder.OnDeviceFoundListener mBtDevFoundListener = null;
    /**
     * The JS callback of the active scan; a null value stops further device results from being
     * sent.
     */
    public CallbackContext scanCallbackContext;

    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "getBlueToothState":
                // A device without an adapter reports unsupported, a disabled adapter reports
                // powered off, and otherwise it reports powered on.
                BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mAdapter == null) {
                    callbackContext.success("BlueToothStateUnsupported");
                } else if(!mAdapter.isEnabled()){
                    callbackContext.success("BlueToothStatePoweredOff");
                } else {
                    callbackContext.success("BlueToothStatePoweredOn");
                }
                return true;
            case "scanBLEDevices":
                // All field updates for a scan happen on the UI thread.
                cordova.getActivity().runOnUiThread(() -> {
                    scanDevices.clear();
                    // A new scan replaces the earlier context, which then receives no more results
                    // and is never closed.
                    scanCallbackContext = callbackContext;
                    mBtDevFoundListener = device -> {
                        scanDevices.add(device);
                        JSONObject deviceN = new JSONObject();
                        try {
                            deviceN.put("mac", device.getAddress());
                            deviceN.put("uuid", device.getUuids());
                            deviceN.put("name", device.getName());
                            // getBondState() 减 10 与 ios 蓝牙状态对应
                            deviceN.put("state", device.getBondState() - 10);
                            MLog.i("find one bl device:" + new Gson().toJson(deviceN));
                            if (scanCallbackContext != null) {
                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, deviceN);
                                // keepCallback lets one JS callback receive many results, one per
                                // device.
                                pluginResult.setKeepCallback(true);
                                scanCallbackContext.sendPluginResult(pluginResult);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    };
                    if (mBtDevFinder == null) {
                        mBtDevFinder = BTDeviceFinder.getInstance(cordova.getActivity());
                    }
                    mBtDevFinder.setOnDeviceFoundListener(mBtDevFoundListener);
                    // prepare and start run on every scan request, even when the finder already
                    // exists.
                    mBtDevFinder.prepare();
                    mBtDevFinder.start();

                    // 扫描BLE蓝牙设备需要地理位置权限
                    requestPermissions(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(aBoolean -> {
                        if (aBoolean) {
                            mBtDevFinder.restart();
                        }
                    });
                });
                return true;
            case "stopScan":
                stopScan();
                // Success goes to this call's own context; the scan's context is dropped without a
                // final result.
                callbackContext.success();
                return true;
        }
        return super.execute(action, args, callbackContext);
    }

    public BluetoothDevice getDeviceByMac(@NonNull String mac) {
        // Exact, case-sensitive match on the address; returns null when no scanned device matches.
        for (BluetoothDevice device: scanDevices) {
            if (device != null && mac.equals(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    public void stopScan(){
        // Does nothing if no scan has ever created the finder.
        if (mBtDevFinder != null) {
            scanCallbackContext = null;
            mBtDevFinder.stop();
        }
    }
}
