/*
 * Builds a timing report for one SDK session in shared singleton state. enterSDK clears the buffer
 * and sets the zero point, logTime appends lines stamped with milliseconds since entry, and
 * start/end measure a separate span. exitSDK appends that span and the total, then publishes the
 * buffer into logMsg. Nothing is buffered unless isShowLog is true.
 */
package com.pelnerex.ai.finance.solrevan.util

import android.os.SystemClock

object SolreVanTimeLog {

    const val TAG = "SolreVanTimeLog"
    const val START_MSG = "start"
    const val END_MSG = "end"
    private var startTime = 0L
    private var enterTime = 0L
    private var realDur = 0L
    private val timeMsgBuffer = StringBuffer()
    var logMsg: String = ""
        private set
    internal val codeNames = mapOf(
        5 to "正视镜头完成",
        1 to "眨眼完成",
        2 to "摇头完成",
        3 to "点头完成",
        4 to "张嘴完成"
    )
    var isShowLog = false

    /**
     * START_MSG and END_MSG act as control words: the first clears the buffer, the second copies
     * it into logMsg and clears it, and any other text is appended with CRLF.
     */
    private fun log(message: String) {
        if (!isShowLog) return
        when (message) {
            START_MSG -> {
                timeMsgBuffer.setLength(0)
            }
            END_MSG -> {
                logMsg = timeMsgBuffer.toString()
                timeMsgBuffer.setLength(0)
            }
            else -> timeMsgBuffer.append(message).append("\r\n")
        }

    }

    internal fun start() {
        startTime = SystemClock.elapsedRealtime()
    }

    internal fun end() {
        realDur = SystemClock.elapsedRealtime() - startTime
    }

    internal fun enterSDK() {
        enterTime = SystemClock.elapsedRealtime()
        log(START_MSG)
        logTime("进入SDK")
    }

    internal fun exitSDK() {
        logTime("退出SDK")
        log("\r\n感官耗时:$realDur")
        log("SDK总耗时:${SystemClock.elapsedRealtime() - enterTime}")
        log(END_MSG)
    }


    internal fun logTime(msg: String) {
        val time = (SystemClock.elapsedRealtime() - enterTime).toString()
        // Left-pads the elapsed time to five characters, e.g. "42" gets three leading spaces; five
        // or more digits get no padding because the range is empty.
        val space = 5 - time.length
        var sp = ""
        for (i in 0 until space) sp += " "
        sp += time
        log("time: $sp\t\t$msg")
    }
}
