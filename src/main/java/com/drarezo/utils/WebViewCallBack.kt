/*
 * Keeps one process-wide map from string identifiers to Cordova CallbackContext objects, so a
 * later result can be sent through the context stored under an identifier. Adding an existing
 * identifier replaces its context. The lazy lock guards only creation; map access is not
 * synchronized.
 */
package com.drarezo.utils

import org.apache.cordova.CallbackContext

class WebViewCallBack private constructor() {
    private var callbacks: MutableMap<String, CallbackContext> = LinkedHashMap()

    fun getCallback(identifier: String): CallbackContext? {
        return if (callbacks.containsKey(identifier)) callbacks[identifier] else null
    }

    fun remove(identifier: String) {
        if (callbacks.containsKey(identifier)) {
            callbacks.remove(identifier)
        }
    }

    fun add(identifier: String, callbackContext: CallbackContext) {
        callbacks[identifier] = callbackContext
    }

    companion object {
        /**
         * Java callers reach this singleton through getInstanceLazy().
         */
        @get:JvmName("getInstanceLazy")
        val instance: WebViewCallBack by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebViewCallBack()
        }
    }
}
