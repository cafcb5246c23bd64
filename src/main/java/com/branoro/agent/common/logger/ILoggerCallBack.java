/*
 * The host implements this to receive each SDK log line.
 */
package com.branoro.agent.common.logger;

/**
 * des  : 提供日志回调接口
 */

public interface ILoggerCallBack {
    enum LEVEL {
        VERBOSE, INFO, DEBUG, WARN, ERROR
    }

    void log(LEVEL level, String tag, String msg);
}
