package com.drarezo.tinker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/** Helpers of the hot-fix flow. */
class Utils {
    /**
     * Waits for the screen to go off (the user is not looking), then calls back once: restarts
     * and rollbacks are done then.
     */
    class ScreenState(context: Context, callback: Callback) {
        interface Callback {
            fun onScreenOff()
        }

        init {
            val appContext = context.applicationContext
            appContext.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(receiverContext: Context, intent: Intent) {
                    if (Intent.ACTION_SCREEN_OFF == intent.action) {
                        appContext.unregisterReceiver(this)
                        callback.onScreenOff()
                    }
                }
            }, IntentFilter(Intent.ACTION_SCREEN_OFF))
        }
    }
}
