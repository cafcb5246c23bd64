/*
 * Cordova plugin that answers only getTabName, handing the callback to RouteBridge to reply; other
 * actions fall to CordovaPlugin, which reports them as not handled.
 */
package com.drarezo.plugin;

import android.text.TextUtils;

import app.bridge.RouteBridge;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CssTabPlugin extends CordovaPlugin {


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals("getTabName", action)) {
            RouteBridge.INSTANCE.getTabName(callbackContext);
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
