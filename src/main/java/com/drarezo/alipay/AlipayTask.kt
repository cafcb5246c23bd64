/*
 * Execute starts an Alipay call; onResult receives its result map.
 */
package com.drarezo.alipay

import android.app.Activity

interface AlipayTask {
    fun execute(activity: Activity, data: String?)

    fun onResult(result: Map<String, String>)
}
