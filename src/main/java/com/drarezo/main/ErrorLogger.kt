/*
 * Rx error consumer that logs each throwable through MLog.e; used by logoutInBackground.
 */
package com.drarezo.main

import com.drarezo.log.MLog
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) = logError(throwable)

    private fun logError(throwable: Throwable?) {
        MLog.e(throwable)
    }
}
