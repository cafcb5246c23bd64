package com.branoro.iot.msmart.common.utils;

import android.util.Log;

/**
 * LogAdapter that writes the SDK's log through Mars xlog into logFilePath; publicKey is the key
 * xlog encrypts with.
 */
public final class XlogLogger implements LogAdapter {

    public final String logFilePath;
    public final String publicKey;
    public int level = Log.VERBOSE;

    public XlogLogger(String logFilePath, String publicKey) {
        this.logFilePath = logFilePath;
        this.publicKey = publicKey;
        com.tencent.mars.xlog.Log.appenderOpen(com.tencent.mars.xlog.Log.LEVEL_VERBOSE, 0, logFilePath, logFilePath, "msmart", 0);
    }

    @Override
    public void setLogLevel(int level) {
        this.level = level;
    }

    @Override
    public void printLog(int priority, String linePrefix, String tag, String msg, Throwable tr) {
        if (priority < level) {
            return;
        }
        String line = (linePrefix == null ? "" : linePrefix) + msg + (tr == null ? "" : "\n" + Log.getStackTraceString(tr));
        if (priority >= Log.ERROR) {
            com.tencent.mars.xlog.Log.e(tag, line);
        } else if (priority == Log.WARN) {
            com.tencent.mars.xlog.Log.w(tag, line);
        } else if (priority == Log.INFO) {
            com.tencent.mars.xlog.Log.i(tag, line);
        } else if (priority == Log.DEBUG) {
            com.tencent.mars.xlog.Log.d(tag, line);
        } else {
            com.tencent.mars.xlog.Log.v(tag, line);
        }
    }
}
