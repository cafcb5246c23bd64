/*
 * Runs queued runnables on the main thread when the shared HTTP dispatcher goes idle. The
 * dispatcher calls run, which emits on a shared flow. A collector, started when the object is
 * first used, polls one runnable per emission and logs anything that runnable throws, so later
 * signals still run work. post and cancel only change the queue, so posted work waits for the next
 * idle signal.
 */
package com.drarezo.util

import com.drarezo.http.core.OkHttpClientFactory
import com.drarezo.log.MLog
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

//http请求空闲时执行
@NBSInstrumented
object HttpIdleCallback : Runnable {
    const val TAG = "HttpIdleCallback"
    private val scope: CoroutineScope by lazy { MainScope() }
    private val _eventFlow: MutableSharedFlow<Unit> = MutableSharedFlow()
    val eventFlow: SharedFlow<Unit> = _eventFlow.asSharedFlow()
    private val queue: ConcurrentLinkedQueue<Runnable> by lazy { ConcurrentLinkedQueue() }

    init {
        //空闲回调
        OkHttpClientFactory.dispatcher.setIdleCallback(this)
        scope.launch {
            eventFlow.collect {
                try {
                    val poll = queue.poll()
                    poll?.run()
                } catch (e: Throwable) {
                    MLog.e(TAG, "run error: $e")
                }
            }
        }
    }

    @JvmStatic
    fun cancel(runnable: Runnable) {
        queue.remove(runnable)
    }

    @JvmStatic
    fun post(runnable: Runnable) {
        queue.add(runnable)
    }

    override fun run() {
        // Launched so the dispatcher's thread does not wait while emit suspends for the collector.
        scope.launch {
            _eventFlow.emit(Unit)
        }
    }
}
