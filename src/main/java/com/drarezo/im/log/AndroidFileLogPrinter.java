/*
 * Forwards the file SDK's LogPrinter calls to MLog, picking the MLog method by level and sending
 * every throwable to MLog.e. Null messages and null throwables are dropped before they reach MLog.
 */
package com.drarezo.im.log;

import com.drarezo.imfile.api.logger.Level;
import com.drarezo.imfile.api.logger.LogPrinter;
import com.drarezo.log.MLog;

public class AndroidFileLogPrinter implements LogPrinter {


    public final static String TAG = "FILE-SDK";

    @Override
    public void print(String log, Level level) {
        if (log == null){
            return;
        }

        switch (level){
            case DEBUG:
                MLog.d(log);
                break;
            case INFO:
                MLog.i(log);
                break;
            case ERROR:
                MLog.e(log);
                break;
            case VERBOSE:
                MLog.v(log);
                break;
            case WARNING:
                MLog.w(log);
                break;
            default:
                break;
        }
    }

    @Override
    public void print(Throwable tr) {
        if (tr == null) {
            return;
        }
        MLog.e(tr);
    }

    @Override
    public void print(String tag, String log, Level level) {
        if (log == null){
            return;
        }

        switch (level){
            case DEBUG:
                MLog.d(log);
                break;
            case INFO:
                MLog.i(log);
                break;
            case ERROR:
                MLog.e(log);
                break;
            case VERBOSE:
                MLog.v(log);
                break;
            case WARNING:
                MLog.w(log);
                break;
            default:
                break;
        }
    }

    @Override
    public void print(String tag, Throwable tr) {
        if (tr == null) {
            return;
        }
        MLog.e(tr);
    }
}
