/*
 * Turns an SDK completion or failure into one Cordova result, reusing the caller's JSON object as
 * the payload for both outcomes.
 */
package com.drarezo.plugin

import com.branoro.iot.msmart.MSCallback
import com.branoro.iot.msmart.entity.MSErrorMessage
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

class ActionCallback(val json: JSONObject, val callbackContext: CallbackContext?) : MSCallback {
    override fun onComplete() {
        val result = PluginResult(PluginResult.Status.OK, json)
        callbackContext?.sendPluginResult(result)
    }

    override fun onError(message: MSErrorMessage?) {
        // A null message leaves code and msg absent, since put with a null value removes the key.
        json.put("code", message?.errorCode)
        json.put("msg", message?.errorMessage)
        val result = PluginResult(PluginResult.Status.ERROR, json)
        callbackContext?.sendPluginResult(result)
    }
}
