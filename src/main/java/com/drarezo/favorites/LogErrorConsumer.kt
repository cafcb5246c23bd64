package com.drarezo.favorites

import com.drarezo.log.MLog

import io.reactivex.functions.Consumer

/**
 * A shared RxJava error consumer that passes each throwable to MLog.e and does nothing else.
 */
object LogErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(t: Throwable) {
        MLog.e(t)
    }
}
