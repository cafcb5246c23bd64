/*
 * Delivers a version read to Cordova: success stores the string under version in the caller's JSON
 * and sends OK; failure stores code and msg and sends ERROR.
 */
package com.drarezo.plugin

import com.branoro.iot.msmart.MSDataCallback
import com.branoro.iot.msmart.entity.MSErrorMessage
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

// 获取版本回调
class VersionCallback(
    val json: JSONObject,
    val callbackContext: CallbackContext?
) : MSDataCallback<String> {
    override fun onComplete(version: String?) {
        // A null version leaves the key absent, since put with null removes it.
        json.put("version", version)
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
