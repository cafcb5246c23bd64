package com.drarezo.imfile.api.logger;

/** Default printer: standard output and standard error. */
public class JavaLogPrinter implements LogPrinter {
    @Override
    public void print(String log, Level level) {
        (level == Level.ERROR || level == Level.WARNING ? System.err : System.out).println("[" + level + "] " + log);
    }

    @Override
    public void print(Throwable tr) {
        tr.printStackTrace();
    }

    @Override
    public void print(String tag, String log, Level level) {
        print(tag + ": " + log, level);
    }

    @Override
    public void print(String tag, Throwable tr) {
        System.err.println(tag + ":");
        tr.printStackTrace();
    }
}
