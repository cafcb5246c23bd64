/*
 * Reports that an operation finished without a value, or failed with a code and optional message.
 */
package com.drarezo.util.concurrent

interface Callback {
    fun onSuccess()
    fun onError(code: Int, msg: String?)
}
