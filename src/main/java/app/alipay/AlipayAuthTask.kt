/*
 * Runs an Alipay authorization request on its own thread, then broadcasts the returned result map
 * to the app's own package under the action <packageName>.alipayResult, with the map in the
 * "result" extra.
 */
package app.alipay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.alipay.sdk.app.AuthTask

class AlipayAuthTask(activity: Activity): AlipayTask{

    val application = activity.application

    override fun startTask(activity: Activity, data: String?) {
        // authV2 blocks until it returns, so onResult runs on this worker thread, not on the
        // caller's thread.
        val thread = Thread {
            val alipay = AuthTask(activity)
            val result = alipay.authV2(data,true)
            onResult(result)
        }
        thread.start()
    }

    override fun onResult(result: Map<String, String>) {
        Log.d("AlipayAuthTask", result.toString())
        val intent = Intent()
        intent.action = "${application.packageName}.alipayResult"
        intent.setPackage(application.packageName)
        val bundle = Bundle()
        intent.putExtra("result", result as java.util.HashMap<String, String>)
        intent.putExtras(bundle)
        application.sendBroadcast(intent)
    }

}
