/*
 * Handle for cancelling work and asking whether it completed or was canceled.
 */
package com.drarezo.util.concurrent

interface Task {
    fun cancel()
    fun isCompleted(): Boolean
    fun isCanceled(): Boolean
}
