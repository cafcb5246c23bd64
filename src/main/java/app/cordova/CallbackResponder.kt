/*
 * Wraps a Cordova CallbackContext so plugin code can send OK or ERROR results to JavaScript. Each
 * result is either one-shot or sent with keepCallback, which keeps the JS callback registered for
 * later results. Every method does nothing once the callback context is null. Object results pass
 * JSONObject and JSONArray through as they are; other values become strings via Gson or toString.
 */
package app.cordova

import com.google.gson.Gson

import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cordova 回调响应器，封装 CallbackContext 的回调调用：
 * - 提供拒绝/解决，以及保持回调（keepCallback）的响应
 * - 支持对象自动 JSON 序列化
 * - 回调上下文为空时不做任何操作
 *
 * @param callbackContext Cordova 提供的回调上下文
 */
class CallbackResponder(callbackContext: CallbackContext) {
    /**
     * Public mutable field; assigning null turns every method into a no-op.
     */
    @JvmField
    var callbackContext: CallbackContext? = callbackContext

    /**
     * 以错误码形式拒绝（内部等同于常规 error）。
     */
    fun rejectWithCode(code: Int, message: String?) {
        // The code argument is ignored; only the message reaches the error callback.
        callbackContext?.error(message)
    }

    /**
     * 根据输入类型决定回调通道：
     * - JSONObject：走 error
     * - 其他：转为 JSON 字符串后走 success
     */
    fun rejectOrResolve(value: Any?) {
        // A local copy is needed because a mutable property cannot be smart-cast to non-null.
        val callbackContext = this.callbackContext ?: return
        when (value) {
            is JSONObject -> {
                // Only a JSONObject takes the error path; everything else, including null, is
                // serialized and resolved as success.
                callbackContext.error(value)
            }
            else -> {
                // Gson turns null into the string "null".
                callbackContext.success(Gson().toJson(value))
            }
        }
    }

    /**
     * 拒绝（ERROR），不保持回调。
     */
    fun reject(message: String?) {
        callbackContext?.error(message)
    }

    /**
     * 拒绝（ERROR）并保持回调。
     */
    fun rejectKeepAlive(code: Int, message: String?) {
        // The code argument is unused, so this behaves the same as rejectKeepAliveMessage.
        val callbackContext = this.callbackContext ?: return
        val pluginResult = PluginResult(PluginResult.Status.ERROR, message)
        // keepCallback leaves the JS callback registered, so later results can still reach it.
        pluginResult.keepCallback = true
        callbackContext.sendPluginResult(pluginResult)
    }

    /**
     * 拒绝（ERROR）并保持回调。
     */
    fun rejectKeepAliveMessage(message: String?) {
        val callbackContext = this.callbackContext ?: return
        val pluginResult = PluginResult(PluginResult.Status.ERROR, message)
        pluginResult.keepCallback = true
        callbackContext.sendPluginResult(pluginResult)
    }

    /**
     * 解决（OK），不保持回调。
     */
    fun resolve() {
        callbackContext?.success()
    }

    /**
     * 以对象形式解决（OK），不保持回调：
     * - JSONObject/JSONArray：原样回传
     * - 其它类型：转为 JSON 字符串
     */
    fun resolveObject(value: Any?) {
        val callbackContext = this.callbackContext ?: return
        when (value) {
            is JSONObject -> {
                callbackContext.success(value)
            }

            is JSONArray -> {
                callbackContext.success(value)
            }

            else -> {
                // Gson quotes strings, so the value ok is sent as "ok" with quotes included.
                callbackContext.success(Gson().toJson(value))
            }
        }
    }

    /**
     * 以消息字符串形式解决（OK），不保持回调。
     */
    fun resolveMessage(message: String) {
        callbackContext?.success(message)
    }

    /**
     * 解决（OK），保持回调。
     */
    fun resolveKeepAlive() {
        val callbackContext = this.callbackContext ?: return
        val pluginResult = PluginResult(PluginResult.Status.OK)
        pluginResult.keepCallback = true
        callbackContext.sendPluginResult(pluginResult)
    }

    /**
     * 以对象形式解决（OK），保持回调：
     * - JSONObject/JSONArray：原样回传
     * - 其它类型：转为字符串
     */
    fun resolveKeepAliveObject(value: Any?) {
        val callbackContext = this.callbackContext ?: return
        when (value) {
            is JSONObject -> {
                val pluginResult = PluginResult(PluginResult.Status.OK, value)
                pluginResult.keepCallback = true
                callbackContext.sendPluginResult(pluginResult)
            }

            is JSONArray -> {
                val pluginResult = PluginResult(PluginResult.Status.OK, value)
                pluginResult.keepCallback = true
                callbackContext.sendPluginResult(pluginResult)
            }

            else -> {
                // Unlike the Gson path, toString sends ok without quotes, and null becomes "null".
                val pluginResult = PluginResult(PluginResult.Status.OK, value.toString())
                pluginResult.keepCallback = true
                callbackContext.sendPluginResult(pluginResult)
            }
        }
    }

    /**
     * 以消息字符串形式解决（OK），保持回调。
     */
    fun resolveKeepAliveMessage(message: String) {
        val callbackContext = this.callbackContext ?: return
        val pluginResult = PluginResult(PluginResult.Status.OK, message)
        pluginResult.keepCallback = true
        callbackContext.sendPluginResult(pluginResult)
    }
}
