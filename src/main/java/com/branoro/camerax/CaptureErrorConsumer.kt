/*
 * Logs the message of any RxJava error, with the companion object serving directly as the
 * Consumer.
 */
package com.branoro.camerax

import com.drarezo.log.MLog

import io.reactivex.functions.Consumer

class CaptureErrorConsumer {

    companion object : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            logError(e)
        }

        private fun logError(e: Throwable?) {
            MLog.e(e?.message)
        }
    }
}
