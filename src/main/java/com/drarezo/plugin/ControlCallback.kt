/*
 * Reports an SDK control request's outcome to Cordova: OK with the given JSON, or ERROR after
 * merging code and msg into that same object.
 */
package com.drarezo.plugin

import com.branoro.iot.msmart.MSCallback
import com.branoro.iot.msmart.entity.MSErrorMessage
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

class ControlCallback(
    val json: JSONObject,
    val callbackContext: CallbackContext?
) : MSCallback {
    override fun onComplete() {
        val result = PluginResult(PluginResult.Status.OK, json)
        callbackContext?.sendPluginResult(result)
    }

    override fun onError(message: MSErrorMessage?) {
        // A null message adds neither key, and any keys the caller already put in json stay in the
        // error payload.
        json.put("code", message?.errorCode)
        json.put("msg", message?.errorMessage)
        val result = PluginResult(PluginResult.Status.ERROR, json)
        callbackContext?.sendPluginResult(result)
    }
}
