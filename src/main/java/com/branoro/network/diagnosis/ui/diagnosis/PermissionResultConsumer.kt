/*
 * Bridges an RxJava permission result into a suspended coroutine by resuming its continuation with
 * the received granted flag.
 */
package com.branoro.network.diagnosis.ui.diagnosis

import io.reactivex.functions.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PermissionResultConsumer(private val continuation: Continuation<Boolean>) : Consumer<Boolean> {

    override fun accept(granted: Boolean) {
        continuation.resume(granted)
    }

}
