package com.drarezo.imfile.api.logger;

/** Where the file SDK's log lines go. */
public interface LogPrinter {
    void print(String log, Level level);

    void print(Throwable tr);

    void print(String tag, String log, Level level);

    void print(String tag, Throwable tr);
}
