/*
 * Runs an Alipay authorization call on a new thread and broadcasts the resulting map to receivers
 * of a package-specific result action.
 */
package com.drarezo.alipay

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.alipay.sdk.app.AuthTask
import java.util.HashMap

class AlipayAuthTask(activity: Activity) : AlipayTask {

    private val application: Application = activity.application

    override fun execute(activity: Activity, data: String?) {
        // authV2 returns its result directly, so it blocks this worker thread; onResult also runs
        // here.
        Thread(Runnable {
            val authTask = AuthTask(activity)
            val result = authTask.authV2(data, true)
            onResult(result)
        }).start()
    }

    override fun onResult(result: Map<String, String>) {
        Log.d("AlipayAuthTask", result.toString())

        application.sendBroadcast(Intent().apply {
            // For package com.example, the action is com.example.alipayResult.
            action = application.packageName + ".alipayResult"
            val bundle = Bundle()
            putExtra("result", result as HashMap)
            putExtras(bundle)
        })
    }
}
