package com.drarezo.push.core

import app.logging.Logger2

/**
 * The vendor push clients' log, written through Logger2.
 */
object PushLog {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Logger2.info(tag, msg)
    }
}
