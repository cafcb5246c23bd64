package app.config.log;

/** What the app's logger prints: its default tag, the lowest level, and whether it logs at all. */
public interface LogConfig {
    String getTag();

    LogConfig tag(String tag);

    int getLogLevel();

    LogConfig logLevel(int level);

    boolean isEnable();

    LogConfig enable(boolean enable);
}
