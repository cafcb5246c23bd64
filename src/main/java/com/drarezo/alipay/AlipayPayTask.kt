/*
 * Runs an Alipay payment call on a new thread and broadcasts the returned result map under an
 * action name built from the package.
 */
package com.drarezo.alipay

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.alipay.sdk.app.PayTask
import java.util.HashMap

class AlipayPayTask(activity: Activity) : AlipayTask {

    private val application: Application = activity.application

    override fun execute(activity: Activity, data: String?) {
        // payV2 returns its result directly, blocking this worker thread, and onResult then runs
        // on it too.
        Thread(Runnable {
            val payTask = PayTask(activity)
            val result = payTask.payV2(data, true)
            onResult(result)
        }).start()
    }

    override fun onResult(result: Map<String, String>) {
        Log.d("AlipayPayTask", result.toString())

        application.sendBroadcast(Intent().apply {
            action = application.packageName + ".alipayResult"
            val bundle = Bundle()
            putExtra("result", result as HashMap)
            putExtras(bundle)
        })
    }

}
