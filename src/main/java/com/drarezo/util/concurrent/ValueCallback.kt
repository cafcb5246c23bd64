/*
 * Delivers a result of type T on success, or an error code and optional message.
 */
package com.drarezo.util.concurrent

interface ValueCallback<T> {
    fun onSuccess(data: T)
    fun onError(code: Int, msg: String?)
}
