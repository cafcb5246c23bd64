package com.pelnerex.ai.sdk.logger

import android.util.Log
import q.a.a.a.a.util.DebugLog

/**
 * The liveness SDK's log: to logcat and the log file as DebugLog is switched.
 */
object MyLog {
    fun d(tag: String, msg: String) {
        if (DebugLog.logcatEnabled) Log.d(tag, msg)
        if (DebugLog.fileLogEnabled) DebugLog.writeToFile(tag, msg)
    }

    fun dTag(tag: String, msg: String) = d(tag, msg)
}
