/*
 * Callback contract in which implementations receive a Throwable through reportException and
 * decide how it is reported.
 */
package app.config;

/**
 * 错误上报
 */
public interface ExceptionReporter {
    void reportException(Throwable e);
}
