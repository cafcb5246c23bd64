/*
 * Keeps named channels from the web page open. "addMonitor" stores the call's callback under a key
 * in the shared WebViewCallBack registry and answers with a kept-open success, "sendData" pushes a
 * JSON object to the callback stored under a key, and "removeMonitor" drops the key. Any other
 * action returns false, so Cordova reports it as not found.
 */
package com.drarezo.plugin;

import android.text.TextUtils;

import com.drarezo.utils.WebViewCallBack;
import com.branoro.web.plugin.PermissionPlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaOutCssMonitorPlugin extends PermissionPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "addMonitor")) {
            String key = (String) args.get(0);
            WebViewCallBack.Companion.getInstanceLazy().add(key, callbackContext);

            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "addMonitor success");
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } else if (TextUtils.equals(action, "removeMonitor")) {
            String key = (String) args.get(0);
            WebViewCallBack.Companion.getInstanceLazy().remove(key);
        } else if (TextUtils.equals(action, "sendData")) {
            String key = (String) args.get(0);
            JSONObject jsonObject = (JSONObject) args.get(1);
            // A key with no stored callback makes sendData do nothing; the call still returns
            // true, but no result is sent anywhere.
            CallbackContext calledCallBack = WebViewCallBack.Companion.getInstanceLazy().getCallback(key);
            if (calledCallBack != null) {
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                pluginResult.setKeepCallback(true);
                calledCallBack.sendPluginResult(pluginResult);
            }
        } else {
            return false;
        }
        return true;
    }
}
