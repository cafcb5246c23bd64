package com.branoro.iot.msmart.common.utils;

/**
 * 日志打印接口
 *
 */
public interface LogAdapter {

    /**
     * 设置日志等级，取值同 android.util.Log 的等级
     */
    void setLogLevel(final int level);

    /**
     * 打印日志
     *
     * @param priority
     *            日志等级，取值同 android.util.Log 的等级
     * @param linePrefix
     *            The line prefix
     * @param tag
     *            Used to identify the source
     * @param msg
     *            The message you would like logged
     * @param tr
     *            An exception to log
     */
    void printLog(final int priority, final String linePrefix, final String tag, final String msg, final Throwable tr);


}
