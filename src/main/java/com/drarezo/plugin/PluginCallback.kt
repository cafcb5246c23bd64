/*
 * Wraps either a Cordova CallbackContext or a Weex JSCallback, so plugin code can report results
 * to JavaScript through one set of methods whichever bridge called it. Each constructor sets only
 * one of the two fields, and every method checks both and forwards to whichever is present. The
 * overloads differ in how a payload is converted. Cordova gets JSONObject or JSONArray values
 * directly and other data as Gson or toString text, while Weex gets result wrapper objects. The
 * KeepAlive variants set Cordova's keep-callback flag or use invokeAndKeepAlive, so the same
 * callback can be fired again; the plain variants send a single result.
 */
package com.drarezo.plugin

import com.google.gson.Gson
import com.drarezo.weex.WXErrorResult
import com.drarezo.weex.WXSuccessResult
import com.drarezo.weex.WeexResult
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.bridge.SimpleJSCallback
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

/**
　　* 语言: Kotlin
　　* 描述：插件回调
 */
class PluginCallback {

    private var mCordovaCallback: CallbackContext? = null //Cordova方式JS回调
    private var mWeexCallback: JSCallback? = null //Weex方式JS回调

    constructor(cordovaCb: CallbackContext) {
        mCordovaCallback = cordovaCb
    }

    constructor(jsCallback: JSCallback) {
        mWeexCallback = jsCallback
    }

    /**
     * 获取callbackId
     */
    fun getCallbackId(): String? {
        if (mCordovaCallback != null && !mCordovaCallback?.callbackId.isNullOrEmpty()) {
            return mCordovaCallback?.callbackId
        } else if (mWeexCallback is SimpleJSCallback) {
            return (mWeexCallback as SimpleJSCallback).callbackId
        }
        // Reached when the Cordova id is null or empty and the Weex callback is not a
        // SimpleJSCallback. It yields that null or empty Cordova id, or null when only such a Weex
        // callback is held.
        return mCordovaCallback?.callbackId
    }

    fun success() {
        if (mCordovaCallback != null) {
            mCordovaCallback?.success()
        }
        if (mWeexCallback != null) {
            mWeexCallback?.invoke(WXSuccessResult())
        }
    }

    fun success(message: String) {
        if (mCordovaCallback != null) {
            mCordovaCallback?.success(message)
        }
        if (mWeexCallback != null) {
            // Weex receives the message wrapped together with the code 0.
            mWeexCallback?.invoke(WeexResult(0, message))
        }
    }

    /**
     * A String argument selects success(message: String) as the more specific overload, so this
     * one sees other types and null.
     */
    fun success(data: Any?) {
        if (mCordovaCallback != null) {
            if (data is JSONObject) {
                mCordovaCallback?.success(data)
            } else if (data is JSONArray) {
                mCordovaCallback?.success(data)
            } else {
                // Any value that is not JSON, including null, goes to Cordova as Gson text. A
                // Kotlin Map such as mapOf("a" to 1) arrives as {"a":1}.
                mCordovaCallback?.success(Gson().toJson(data))
            }
        }
        if (mWeexCallback != null) {
            mWeexCallback?.invoke(WXSuccessResult(data))
        }
    }

    fun successAndKeepAlive() {
        if (mCordovaCallback != null) {
            val result = PluginResult(PluginResult.Status.OK)
            // Keeping the callback leaves it registered in Cordova, so later results can still
            // reach the same JS handler.
            result.setKeepCallback(true)
            mCordovaCallback?.sendPluginResult(result)
        }
        if (mWeexCallback != null) {
            mWeexCallback?.invokeAndKeepAlive(WXSuccessResult())
        }
    }

    fun successAndKeepAlive(message: String) {
        if (mCordovaCallback != null) {
            val result = PluginResult(PluginResult.Status.OK, message)
            result.setKeepCallback(true) //用于连续调用 防止回调被回收
            mCordovaCallback?.sendPluginResult(result)
        }
        if (mWeexCallback != null) {
            mWeexCallback?.invokeAndKeepAlive(WeexResult(0, message))
        }
    }

    fun successAndKeepAlive(data: Any?) {
        if (mCordovaCallback != null) {
            if (data is JSONObject) {
                val result = PluginResult(PluginResult.Status.OK, data)
                result.setKeepCallback(true) //用于连续调用 防止回调被回收
                mCordovaCallback?.sendPluginResult(result)
            } else if (data is JSONArray) {
                val result = PluginResult(PluginResult.Status.OK, data)
                result.setKeepCallback(true) //用于连续调用 防止回调被回收
                mCordovaCallback?.sendPluginResult(result)
            } else {
                // Unlike success(data), this branch uses toString rather than Gson. A null data
                // therefore sends the text null, and a String arrives unquoted.
                val result = PluginResult(PluginResult.Status.OK, data.toString())
                result.setKeepCallback(true) //用于连续调用 防止回调被回收
                mCordovaCallback?.sendPluginResult(result)
            }
        }
        if (mWeexCallback != null) {
            mWeexCallback?.invokeAndKeepAlive(WXSuccessResult(data))
        }
    }

    /**
     * A String or null argument selects error(message: String?) as the more specific overload.
     * This one handles the other types.
     */
    fun error(data: Any?) {
        if (mCordovaCallback != null) {
            if (data is JSONObject) {
                mCordovaCallback?.error(data)
            } else {
                // Only JSONObject is passed through as it is. Any other value, a JSONArray
                // included, is converted with Gson.
                mCordovaCallback?.error(Gson().toJson(data))
            }
        }
        if (mWeexCallback != null) {
            // Weex always receives the Gson text, even when data is a JSONObject.
            mWeexCallback?.invoke(WXErrorResult(Gson().toJson(data)))
        }
    }

    fun error(message: String?) {
        if (mCordovaCallback != null) {
            mCordovaCallback?.error(message)
        }
        if (mWeexCallback != null) {
            mWeexCallback?.invoke(WXErrorResult(message))
        }
    }

    fun error(errorCode: Int, message: String?) {
        if (mCordovaCallback != null) {
            // The errorCode reaches only Weex; Cordova receives just the message.
            mCordovaCallback?.error(message)
        }
        if (mWeexCallback != null) {
            mWeexCallback?.invoke(WXErrorResult(errorCode, message))
        }
    }

    fun errorAndKeepAlive(message: String?) {
        if (mCordovaCallback != null) {
            val result = PluginResult(PluginResult.Status.ERROR, message)
            result.setKeepCallback(true)
            mCordovaCallback?.sendPluginResult(result)
        }

        if (mWeexCallback != null) {
            mWeexCallback?.invokeAndKeepAlive(WXErrorResult(message))
        }
    }

    fun errorAndKeepAlive(errorCode: Int, message: String?) {
        if (mCordovaCallback != null) {
            // As in error(errorCode, message), the code is sent only on the Weex side.
            val result = PluginResult(PluginResult.Status.ERROR, message)
            result.setKeepCallback(true)
            mCordovaCallback?.sendPluginResult(result)
        }

        if (mWeexCallback != null) {
            mWeexCallback?.invokeAndKeepAlive(WXErrorResult(errorCode, message))
        }
    }
}
