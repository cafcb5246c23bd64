/*
 * Forwards Tinker loader log calls to MLog at the same level, formatting the message first.
 */
package app.tinker

import android.util.Log
import com.drarezo.log.MLog
import com.tencent.tinker.loader.shareutil.ShareTinkerLog

class TinkerLogAdapter : ShareTinkerLog.TinkerLogImp {
    override fun d(tag: String?, format: String, vararg params: Any) {
        var msg = format
        // String.format runs only when arguments are given, so a bare message containing a percent
        // sign is logged as it is rather than parsed.
        if (params.isNotEmpty()) {
            msg = String.format(format, *params)
        }
        MLog.d(tag, msg)
    }

    override fun e(tag: String?, format: String, vararg params: Any) {
        var msg = format
        if (params.isNotEmpty()) {
            msg = String.format(format, *params)
        }
        MLog.e(tag, msg)
    }

    override fun i(tag: String?, format: String, vararg params: Any) {
        var msg = format
        if (params.isNotEmpty()) {
            msg = String.format(format, *params)
        }
        MLog.i(tag, msg)
    }

    override fun printErrStackTrace(tag: String?, tr: Throwable?, format: String?, vararg params: Any) {
        // A null format is allowed without arguments and logs as empty text, but with arguments it
        // must be non-null; the stack trace text follows after two spaces.
        var msg = format
        if (params.isNotEmpty()) {
            msg = String.format(format!!, *params)
        }
        MLog.e(tag, "${msg ?: ""}  ${Log.getStackTraceString(tr)}")
    }

    override fun v(tag: String?, format: String, vararg params: Any) {
        var msg = format
        if (params.isNotEmpty()) {
            msg = String.format(format, *params)
        }
        MLog.v(tag, msg)
    }

    override fun w(tag: String?, format: String, vararg params: Any) {
        var msg = format
        if (params.isNotEmpty()) {
            msg = String.format(format, *params)
        }
        MLog.w(tag, msg)
    }
}
