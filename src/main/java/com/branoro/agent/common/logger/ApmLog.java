/*
 * Routes SDK log messages to a single static ILoggerCallBack. The level methods format the message
 * and pass it to log, which drops it when the SDK is disabled or no callback is set. With no
 * callback registered, every level call returns before formatting. printErrAndReport also sends
 * the message and the stack trace to the agent's own error reporting, and does so even when no
 * callback is set.
 */
package com.branoro.agent.common.logger;

import android.text.TextUtils;
import android.util.Log;

import com.branoro.agent.common.AgentSelf;
import com.branoro.agent.common.utils.ApmSpInfoUtil;

/**
 * des  : 日志类，日志通过回调输出
 */

public class ApmLog {

    public static void setLogCallBack(ILoggerCallBack callBack) {
        loggerCallBack = callBack;
    }

    // sdk的callBack 回调，
    public static ILoggerCallBack loggerCallBack;

    // 如果静态回调无效的，就不打印日志了
    public static boolean ignoreLogs() {
        return loggerCallBack == null;
    }

    public static void v(String tag, String msg, Object... args) {
        if (ignoreLogs())
            return;
        String logString = getLogString(msg, args);
        log(ILoggerCallBack.LEVEL.VERBOSE, tag, logString);
    }

    public static void d(String tag, String msg, Object... args) {
        if (ignoreLogs())
            return;
        String logString = getLogString(msg, args);
        log(ILoggerCallBack.LEVEL.DEBUG, tag, logString);
    }

    public static void i(String tag, String msg, Object... args) {
        if (ignoreLogs())
            return;
        String logString = getLogString(msg, args);
        log(ILoggerCallBack.LEVEL.INFO, tag, logString);
    }

    public static void w(String tag, String msg, Object... args) {
        if (ignoreLogs())
            return;
        String logString = getLogString(msg, args);
        log(ILoggerCallBack.LEVEL.WARN, tag, logString);
    }

    public static void e(String tag, String msg, Object... args) {
        if (ignoreLogs())
            return;
        String logString = getLogString(msg, args);
        log(ILoggerCallBack.LEVEL.ERROR, tag, logString);
    }

    /**
     * 将日志交给回调输出，SDK 未启用时忽略
     *
     * @param level
     * @param tag
     * @param content
     */
    public static void log(ILoggerCallBack.LEVEL level, String tag, String content) {
        // Checked on every call, so disabling the SDK silences output even when a callback is set.
        if (ApmSpInfoUtil.getSdkEnable() == false) return;
        if (loggerCallBack != null) {
            loggerCallBack.log(level, tag, content);
        }
    }

    /**
     * 打印异常信息,并且将异常信息 中（msg&exception）,以错误日志进行上报
     *
     * @param tag
     * @param throwable
     * @param msg
     * @param args
     */
    public static void printErrAndReport(String tag, Throwable throwable, String msg, Object... args) {
        String content = getLogString(msg, args);
        if (null == content) content = "";
        if (throwable != null) {
            content += ("\n" + Log.getStackTraceString(throwable));
        }
        AgentSelf.reportError(tag, content);
        log(ILoggerCallBack.LEVEL.ERROR, tag, content);
    }

    //格式化字符串。
    public static String getLogString(String msg, Object[] args) {
        String logContent = "";
        if (!TextUtils.isEmpty(msg)) {
            try {
                if (args == null || args.length == 0) {
                    logContent = msg;
                } else {
                    logContent = String.format(msg, args);
                }
            } catch (Throwable ignore) {
                AgentSelf.reportError("Apm.Apmlog", Log.getStackTraceString(ignore));
            }
        }
        return logContent;
    }

}
