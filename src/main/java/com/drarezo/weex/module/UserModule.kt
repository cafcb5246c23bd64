/*
 * Lets Weex script fetch the user by passing the callback to a shared user-info helper. Without a
 * context it returns and never calls back.
 */
package com.drarezo.weex.module

import com.drarezo.weex.impl.MideaCommon
import com.taobao.weex.annotation.JSMethod
import com.taobao.weex.bridge.JSCallback
import com.taobao.weex.common.WXModule

class UserModule : WXModule() {

    @JSMethod(uiThread = true)
    fun getUser(jsCallback: JSCallback) {
        if (mWXSDKInstance?.context == null) {
            return
        }

        MideaCommon.getUserInfo(mWXSDKInstance.context, jsCallback)
    }
}
