/*
 * Process-wide holder for a pending route and its params, pushed to the Cordova callback
 * registered through setCallbackContext. Results are sent with keepCallback so the same JavaScript
 * callback can take many routes. The route and params are cleared after each attempt, even when no
 * callback is registered yet.
 */
package com.drarezo.bean

import android.text.TextUtils
import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONObject

object CcsEngineerTab {
    private var tabName:String ?=null
    private var moduleParams:Any ?= null
    private var callbackContext: CallbackContext? = null


    /**设置tab名称*/
    fun setTabName(tabName:String?){
        this.tabName = tabName
        sendTabName()
    }

    /**获取tab名称*/
    fun getTabName(): String? {
       return tabName
    }

    /**设置tab名称和参数*/
    fun setTabNameWithParams(tabName:String?,params:Any?){
        this.tabName = tabName
        this.moduleParams = params
        sendTabName()
    }

    fun setCallbackContext(callbackContext: CallbackContext) {
        this.callbackContext = callbackContext
    }

    private fun sendTabName() {
        // If the name is null or empty, nothing is sent and the params stay stored:
        // setTabNameWithParams(null, p) followed by setTabName("x") sends route "x" with params p.
        if (!TextUtils.isEmpty(tabName)) {
            val jsonObject = JSONObject()
            jsonObject.put("route", tabName)
            moduleParams?.run {
                jsonObject.put("params",moduleParams)
            }
            val pluginResult = PluginResult(PluginResult.Status.OK, jsonObject)
            pluginResult.keepCallback = true//设置回调多次使用
            callbackContext?.run {
                sendPluginResult(pluginResult)
            }
            // Clearing here means each route goes out at most once.
            resetParams()
        }

    }

    private fun resetParams() {
        tabName = null
        moduleParams = null
    }

}
