package app.config.log;

import com.tencent.mars.xlog.Log;

/** The printer's lines under one fixed tag. */
public class TagPrinter {
    private final LogPrinter printer;
    private final String tag;

    public TagPrinter(LogPrinter printer, String tag) {
        this.printer = printer;
        this.tag = tag;
    }

    public void d(String message, Object... args) {
        printer.print(Log.LEVEL_DEBUG, tag, LogPrinter.format(message, args));
    }

    public void i(String message, Object... args) {
        printer.print(Log.LEVEL_INFO, tag, LogPrinter.format(message, args));
    }

    public void v(String message, Object... args) {
        printer.print(Log.LEVEL_VERBOSE, tag, LogPrinter.format(message, args));
    }

    public void w(String message, Object... args) {
        printer.print(Log.LEVEL_WARNING, tag, LogPrinter.format(message, args));
    }

    public void e(String message, Object... args) {
        printer.print(Log.LEVEL_ERROR, tag, LogPrinter.format(message, args));
    }

    public void e(Throwable t) {
        printer.print(Log.LEVEL_ERROR, tag, LogPrinter.toString(t));
    }
}
