/*
 * Success result with code 0; JSONObject data stays, anything else (even null) becomes its string.
 */
package com.drarezo.weex

import com.alibaba.fastjson.JSONObject

class WXSuccessResult @JvmOverloads constructor(data: Any? = null) : WeexResult(0, "success") {
    var data: Any? = data

    init {
        if (data !is JSONObject) {
            this.data = data.toString()
        }
    }
}
