/*
 * Gives Weex script the device info. The fetch is an observable: the callback gets a success
 * result holding the JSON, or the shared unknown-error result on any error.
 */
package com.drarezo.weex.module

import com.alibaba.fastjson.JSONObject
import com.drarezo.weex.UNKNOWN_WX_ERROR_RESULT
import com.drarezo.weex.WXSuccessResult
import com.branoro.web.bean.MideaCommonPluginImpl
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule
import io.reactivex.functions.Consumer

class CommonModule : WXModule() {

    @JSMethod(uiThread = true)
    fun getDeviceInfo(jsCallback: JSCallback?) {
        // With no context, nothing is fetched and the callback is never invoked.
        if (mWXSDKInstance?.context == null) {
            return
        }

        MideaCommonPluginImpl.getDeviceInfo(mWXSDKInstance.context).subscribe(Consumer { deviceInfo: JSONObject? ->
            if (jsCallback != null) {
                jsCallback.invoke(WXSuccessResult(deviceInfo))
            }
        }, Consumer { _: Throwable ->
            jsCallback?.invoke(UNKNOWN_WX_ERROR_RESULT)
        })
    }
}
