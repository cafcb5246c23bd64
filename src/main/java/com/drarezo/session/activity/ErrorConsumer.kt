/*
 * Logs any value it receives, which must be a Throwable, through MLog.e, and serves as a shared
 * RxJava error hook.
 */
package com.drarezo.session.activity

import com.drarezo.log.MLog
import io.reactivex.functions.Consumer

class ErrorConsumer<T> : Consumer<T> {
    override fun accept(t: T) {
        MLog.e(t as Throwable)
    }
    companion object{
        val errorHandler = ErrorConsumer<Any>()
    }
}
