// Stand-in for the HBT assistant SDK's Bluetooth plug-in (com.hbt.assistantlib.bleplugin.HbtBle),
// which no registry serves: the members CustomHbtBle calls. getBlueStatus answers the phone's
// Bluetooth state from its adapter; any other action is not handled.
package com.hbt.assistantlib.bleplugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HbtBle extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if ("getBlueStatus".equals(action)) {
            getBlueStatusAction(callbackContext);
            return true;
        }
        return false;
    }

    /** Answers {"enabled": true|false}, or an error when the phone has no Bluetooth adapter. */
    public void getBlueStatusAction(CallbackContext callbackContext) {
        BluetoothManager manager = (BluetoothManager) cordova.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            callbackContext.error("Bluetooth is not supported");
            return;
        }
        try {
            callbackContext.success(new JSONObject().put("enabled", adapter.isEnabled()));
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }
}
