/*
 * Common contract for Alipay tasks: startTask begins a request and onResult delivers its result
 * map.
 */
package app.alipay

import android.app.Activity

interface  AlipayTask{
    fun startTask(activity: Activity, data:String?)
    fun onResult(result: Map<String, String>)
}
