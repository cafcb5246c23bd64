/*
 * Runs the subclass's call repeatedly on its handler. startTask posts one runnable, which invokes
 * call, counts the run and reposts itself after delayMillis. This repeats until call returns
 * Terminate or stopTask clears the running flag and removes pending posts.
 */
package com.branoro.agent.common.task

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmOverloads

abstract class RetryTask {

    abstract val handler: Handler

    abstract val call: () -> LoopState

    var runCount: Int = 0

    var running: AtomicBoolean = AtomicBoolean(false)

    var delayMillis: Long = 0L

    private val mLoopRunnable: Runnable = object : Runnable {

        override fun run() {
            // A run that was already queued when stopTask was called exits here without invoking
            // call.
            if (!running.get()) return
            val state = call()
            runCount++
            if (state == LoopState.Terminate) {
                running.set(false)
                return
            }

            // Removing first keeps at most one pending copy of this runnable on the handler.
            handler.removeCallbacks(this)
            handler.postDelayed(this, delayMillis)
        }
    }

    /**
     * 轮询任务状态
     */
    sealed class LoopState {
        object Continue : LoopState()
        object Terminate : LoopState()
    }

    @JvmOverloads
    fun startTask(delay: Long = 0) {
        running.set(true)
        runCount = 0
        handler.removeCallbacks(mLoopRunnable)
        if (delay > 0) {
            handler.postDelayed(mLoopRunnable, delay)
        } else {
            handler.post(mLoopRunnable)
        }
    }

    fun stopTask() {
        running.set(false)
        handler.removeCallbacks(mLoopRunnable)
    }
}
