/*
 * Negative status codes for failing to load or to initialize a library.
 */
package com.branoro.agent.monitor_crash.crash_impl;

/**
 * @description: crash塊内使用的错误码
 */

public final class ErrorCode {
    public static final int LOAD_LIBRARY_FAILED = -2;
    public static final int INIT_LIBRARY_FAILED = -3;
}
