/*
 * Keeps a process-wide registry of Cordova CallbackContext objects keyed by identifier, created
 * once under a lazy lock. add accepts a null key, which LinkedHashMap stores as one entry;
 * getCallback and remove take non-null keys, so that entry can only be replaced by another add.
 */
package com.drarezo.utils

import org.apache.cordova.CallbackContext

class WebViewMonitorCallBack private constructor() {

    private var callbacks: MutableMap<String?, CallbackContext> = LinkedHashMap()

    fun getCallback(identifier: String): CallbackContext? {
        return if (callbacks.containsKey(identifier)) callbacks[identifier] else null
    }

    fun remove(identifier: String) {
        if (callbacks.containsKey(identifier)) {
            callbacks.remove(identifier)
        }
    }

    fun add(identifier: String?, callbackContext: CallbackContext) {
        callbacks[identifier] = callbackContext
    }

    companion object {
        /**
         * Java callers reach this singleton through getInstanceLazy().
         */
        @get:JvmName("getInstanceLazy")
        val instance: WebViewMonitorCallBack by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebViewMonitorCallBack()
        }
    }
}
