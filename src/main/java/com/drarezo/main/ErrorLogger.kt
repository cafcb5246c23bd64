package com.drarezo.main

import com.drarezo.log.MLog
import io.reactivex.functions.Consumer

/**
 * Logs stream errors without rethrowing.
 */
object ErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable?) = logError(it)

    private fun logError(it: Throwable?) {
        MLog.e(it)
    }
}
