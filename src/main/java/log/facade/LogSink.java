package log.facade;

/**
 * Destination for KfsLogger output; the tag arrives already prefixed by tagFor.
 */
public interface LogSink {

    /**
     * debug 级别的打印
     *
     * @param tag printer tag
     * @param msg 日志内容
     */
    void d(String tag, String msg);

    /**
     * info 级别的打印
     *
     * @param tag printer tag
     * @param msg 日志内容
     */
    void i(String tag, String msg);

    /**
     * warn 级别打印
     *
     * @param tag printer tag
     * @param msg 日志内容
     */
    void w(String tag, String msg);

    /**
     * error 级别打印
     *
     * @param tag printer tag
     * @param msg 日志内容
     */
    void e(String tag, String msg);
}
