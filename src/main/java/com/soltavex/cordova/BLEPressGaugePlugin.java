/*
 * Exposes BLEManager to a Cordova web page through actions dispatched in execute. Manager events
 * become JSON or string results on kept callbacks, so the page receives every later event on the
 * same callback. initialize wires the manager to this plugin once, and setConnectStateListener,
 * setCharacteristicChangeListener and startScan store the page callbacks that later events use. A
 * connect to an address starts a ten-second timeout that only a connected event cancels. An
 * address that connect cannot resolve is searched for by scanning and connected when found.
 */
package com.soltavex.cordova;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class BLEPressGaugePlugin extends CordovaPlugin implements BLEManager.CharacteristicListener, BLEManager.DeviceFoundListener {

    private static final String TAG = "BLEPressGaugePlugin";

    /**
     * Page callbacks kept from the latest matching action. Each replaces the one before, and
     * events that arrive before one is set are dropped.
     */
    private CallbackContext connectStateCallback;
    private CallbackContext scanCallback;
    private CallbackContext characteristicCallback;
    private Handler handler = new Handler();
    private Context context;

    /**
     * Set only while a scan searches for a device that connect could not resolve. While it is set,
     * found devices go to connecting instead of to scanCallback.
     */
    private String targetAddress;
    /**
     * Fires when no connected event arrives in time. It cancels the search, drops any link and
     * reports state -1, beside the 1 for connected and 0 for disconnected sent by the connection
     * listener.
     */
    private Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {

            targetAddress = null;
            BLEManager.getInstance().stopScan();
            BLEManager.getInstance().disconnect();
            if( connectStateCallback != null ) {
                JSONObject json = new JSONObject();
                try {
                    json.put("state", -1);
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                pluginResult.setKeepCallback(true);
                connectStateCallback.sendPluginResult(pluginResult);
            }
        }
    };

    /**
     * Always tears down the current link and any pending timeout first, so each call starts one
     * fresh attempt. Argument 0 is the address, and a value that cannot be read becomes empty.
     */
    private void connect(CordovaArgs args, CallbackContext callbackContext) {
        Log.d(TAG, "connect " + callbackContext);

        BLEManager.getInstance().disconnect();

        handler.removeCallbacks(connectTimeout);

        String address = null;
        try {
            address = args.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
            address = "";
        }

        // With no usable address, including the literal text "null", the device picker activity
        // opens instead and no timeout is posted.
        if( TextUtils.isEmpty(address) || address.equals("null") ) {
            context.startActivity(new Intent(context, BLEDeviceActivity.class));
        }else {
            // report a failed connection if nothing connects within 10 seconds
            handler.postDelayed(connectTimeout, 10000);
            // If connect reports false, the device is searched for by scan and onDeviceFounded
            // connects once the address shows up. The timeout already posted still covers that
            // search.
            boolean result = BLEManager.getInstance().connect(context, address);
            if( !result ) {
                targetAddress = address;
                BLEManager.getInstance().startScan(this);
            }
        }
    }

    private void disconnect(CallbackContext callbackContext) {
        Log.d(TAG, "disconnect " + callbackContext);
        // Sends no result to the page; the outcome arrives through the connect state callback.
        if( !BLEManager.getInstance().isConnected() ) return;
        BLEManager.getInstance().disconnect();
    }

    private void send(CordovaArgs args, CallbackContext callbackContext) {
        // Ignored unless connected. The string is encoded with the platform default charset and
        // sent as one write without response.
        if( !BLEManager.getInstance().isConnected() ) return;
        try {
            String content = args.getString(0);
            if( !TextUtils.isEmpty(content) ) {
                BLEManager.getInstance().write(content.getBytes());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCharacteristicChangeListener(CallbackContext callbackContext) {
        Log.d(TAG, "setCharacteristicChangeListener " + callbackContext);
         characteristicCallback = callbackContext;
    }

    private void setConnectStateListener(CallbackContext callbackContext) {
        Log.d(TAG, "setConnectStateListener " + callbackContext);
        connectStateCallback = callbackContext;
    }

    /**
     * Sets scanCallback and leaves targetAddress alone, so a running target search still takes
     * found devices.
     */
    private void startScan(CordovaArgs args, CallbackContext callbackContext) {
        scanCallback = callbackContext;
        BLEManager.getInstance().startScan(this);
    }

    private void stopScan(CordovaArgs args, CallbackContext callbackContext) {
        BLEManager.getInstance().stopScan();
    }

    @Override
    public void onCharacteristicChanged(@NonNull BluetoothGattCharacteristic characteristic) {
        if( characteristicCallback != null ) {
            // Decodes the raw characteristic bytes with the platform default charset.
            String content = new String(characteristic.getValue());
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, content);
            pluginResult.setKeepCallback(true);
            characteristicCallback.sendPluginResult(pluginResult);
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Each known action returns true at once and reports later through callbacks, except
        // isConnected, which answers 1 or 0 straight away. Other names fall back to CordovaPlugin.
        switch (action) {
            case "startScan":
                startScan(args, callbackContext);
                return true;

            case "stopScan":
                stopScan(args, callbackContext);
                return true;

            case "connect":
                connect(args, callbackContext);
                return true;

            case "disconnect":
                disconnect(callbackContext);
                return true;

            case "send":
                send(args, callbackContext);
                return true;

            case "setConnectStateListener":
                setConnectStateListener(callbackContext);
                return true;

            case "setCharacteristicChangeListener":
                setCharacteristicChangeListener(callbackContext);
                return true;

            case "isConnected":
                callbackContext.success(BLEManager.getInstance().isConnected() ? 1 : 0);
                return true;
        }
        return super.execute(action, args, callbackContext);
    }


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The web view's context serves for the manager, for starting the picker activity and for
        // connectGatt.
        context = webView.getContext();

        BLEManager.getInstance().init(context);
        BLEManager.getInstance().setConnectionListener((addr, state) -> {
            Log.d(TAG, addr + " connectState=" + state + " callback=" + connectStateCallback);
            // Only a connected event cancels the pending timeout; a disconnect leaves it as it is.
            if( state ) {
                handler.removeCallbacks(connectTimeout);
            }
            if( connectStateCallback != null ) {
                JSONObject json = new JSONObject();
                try {
                    json.put("deviceAddress", addr);
                    json.put("state", state ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
                pluginResult.setKeepCallback(true);
                connectStateCallback.sendPluginResult(pluginResult);
            }
        });
        BLEManager.getInstance().setCharacteristicListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops discovery and drops the link when the plugin is destroyed. Failures are only
            // logged, so destruction carries on.
            BLEManager.getInstance().stopScan();
            BLEManager.getInstance().disconnect();
        } catch (Exception e) {
            Log.d(TAG, "stopScanDevice or disconnect failed", e);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onDeviceFounded(BluetoothDevice device, int rssi) {
        // In target mode any device other than the target is ignored. A match stops the scan,
        // connects and clears targetAddress, so later finds return to list mode.
        if( targetAddress != null ) {
            if( device.getAddress().equals(targetAddress) ) {
                BLEManager.getInstance().stopScan();
                BLEManager.getInstance().connect(context, targetAddress);
                targetAddress = null;
            }
        }else {
            // In list mode, devices without a name are skipped, and each named device is sent as
            // its name, rssi and address.
            if( scanCallback != null && !TextUtils.isEmpty(device.getName()) ) {
                JSONObject result = new JSONObject();
                try {
                    result.put("name", device.getName());
                    result.put("rssi", rssi);
                    result.put("address", device.getAddress());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
                pluginResult.setKeepCallback(true);
                scanCallback.sendPluginResult(pluginResult);
            }
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
