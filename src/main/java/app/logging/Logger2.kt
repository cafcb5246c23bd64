/*
 * Gives static logging entry points that all forward to the single replaceable printer, which
 * starts as a LogcatPrinter. @JvmStatic lets Java callers write Logger2.debug(...) without going
 * through INSTANCE. Each method reads printer when it is called, so assigning a new printer
 * redirects every later call.
 */
package app.logging

import com.drarezo.push.core.LogPrinter

object Logger2 {

    /**
     * These level numbers are the same as the android.util.Log priority constants, from VERBOSE 2
     * up to ASSERT 7.
     */
    const val VERBOSE = 2
    const val DEBUG = 3
    const val INFO = 4
    const val WARN = 5
    const val ERROR = 6

    const val ASSERT = 7
    /**
     * A public var: whatever is assigned here receives all later calls from every method below.
     */
    @JvmStatic
    var printer: LogPrinter = LogcatPrinter()
    // Nothing to set up; the default printer is already in place.
    @JvmStatic
    fun init() {
    }

    @JvmStatic
    fun debug(tag: String,msg: String) {
        printer.d(tag, msg)
    }

    @JvmStatic
    fun debugWithThrowable(tag: String,msg: String, throwable: Throwable) {
        printer.d(tag, msg, throwable)
    }

    @JvmStatic
    fun error(tag: String,msg: String) {
        printer.e(tag, msg)
    }

    @JvmStatic
    fun errorWithThrowable(tag: String,msg: String, throwable: Throwable) {
        printer.e(tag, msg, throwable)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        printer.i(tag, msg)
    }

    @JvmStatic
    fun infoWithThrowable(tag: String, msg: String, throwable: Throwable) {
        printer.i(tag, msg, throwable)
    }

    @JvmStatic
    fun verbose(tag: String, msg: String) {
        printer.v(tag, msg)
    }

    @JvmStatic
    fun verboseWithThrowable(tag: String, msg: String, throwable: Throwable) {
        printer.v(tag, msg, throwable)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        printer.w(tag, msg)
    }

    @JvmStatic
    fun warnWithThrowable(tag: String, msg: String,throwable: Throwable) {
        printer.w(tag, msg, throwable)
    }

    /**
     * Unlike warnWithThrowable, this sends no message and only passes the throwable to the
     * printer.
     */
    @JvmStatic
    fun warnWithCause(tag: String, throwable: Throwable){
        printer.w(tag,throwable)
    }

}
