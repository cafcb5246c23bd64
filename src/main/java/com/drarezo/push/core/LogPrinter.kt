package com.drarezo.push.core

/**
 * Where the push modules' log lines (Logger2) go.
 */
interface LogPrinter {
    fun d(tag: String, msg: String)
    fun e(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun v(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun d(tag: String, msg: String, throwable: Throwable)
    fun e(tag: String, msg: String, throwable: Throwable)
    fun i(tag: String, msg: String, throwable: Throwable)
    fun v(tag: String, msg: String, throwable: Throwable)
    fun w(tag: String, msg: String, throwable: Throwable)
    fun w(tag: String, throwable: Throwable)
}
