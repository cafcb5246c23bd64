/*
 * Wraps a Cordova CallbackContext so plugin code can reply without its own null checks: each
 * method does nothing while the stored context is null. Values that are not already JSON are
 * turned into a JSON string with Gson before they are sent.
 */
package com.branoro.web.plugin

import com.google.gson.Gson
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

class PluginCallback(callbackContext: CallbackContext) {
    var mCordovaCallback: CallbackContext? = null

    init {
        mCordovaCallback = callbackContext
    }

    /**
     * A JSONObject is sent as a JSON error object. Any other value is serialized by Gson into a
     * string.
     */
    fun error(data: Any?) {
        if (mCordovaCallback != null) {
            if (data is JSONObject) mCordovaCallback!!.error(data) else mCordovaCallback!!.error(Gson().toJson(
                data)
            )
        }
    }

    fun success() {
        if (mCordovaCallback != null) {
            mCordovaCallback!!.success()
        }
    }

    /**
     * A String argument resolves to this overload rather than to success(Any?), so plain text is
     * sent as-is instead of as a quoted Gson string literal.
     */
    fun success(message: String) {
        if (mCordovaCallback != null) {
            mCordovaCallback!!.success(message)
        }
    }

    fun success(data: Any?) {
        if (mCordovaCallback != null) {
            if (data is JSONObject) mCordovaCallback!!.success(data) else if (data is JSONArray) mCordovaCallback!!.success(
                data) else mCordovaCallback!!.success(Gson().toJson(data))
        }
    }


    fun error(message: String?) {
        if (mCordovaCallback != null) {
            mCordovaCallback!!.error(message)
        }
    }

    fun error(errorCode: Int, message: String?) {
        if (mCordovaCallback != null) {
            mCordovaCallback!!.error(message)
        }
    }

}
