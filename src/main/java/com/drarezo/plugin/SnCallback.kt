/*
 * Delivers a serial-number read to Cordova, adding it under sn to the caller's JSON on success, or
 * code and msg on failure, then sending one result.
 */
package com.drarezo.plugin

import com.branoro.iot.msmart.MSDataCallback
import com.branoro.iot.msmart.entity.MSErrorMessage
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

// 获取SN回调
class SnCallback(val json: JSONObject, val callbackContext: CallbackContext?) : MSDataCallback<String> {
    override fun onComplete(sn: String?) {
        // A null sn removes the key instead of storing null.
        json.put("sn", sn)
        val result = PluginResult(PluginResult.Status.OK, json)
        callbackContext?.sendPluginResult(result)
    }

    override fun onError(message: MSErrorMessage?) {
        json.put("code", message?.errorCode)
        json.put("msg", message?.errorMessage)
        val result = PluginResult(PluginResult.Status.ERROR, json)
        callbackContext?.sendPluginResult(result)
    }
}
