package com.branoro.agent.monitor_crash.handler;

/** Told of a crash once its log file is written: the file's path and, if writing failed, what was to go in it. */
public interface ICrashCallback {
    void onCrash(String logPath, String emergency) throws Exception;
}
