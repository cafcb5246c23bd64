package app.config.log;

import com.tencent.mars.xlog.Log;

/** The logger's one configuration. */
public final class DefaultLogConfig implements LogConfig {
    private static final DefaultLogConfig INSTANCE = new DefaultLogConfig();

    private volatile String tag = "DrareZo";
    private volatile int logLevel = Log.LEVEL_VERBOSE;
    private volatile boolean enable = true;

    private DefaultLogConfig() {
    }

    public static DefaultLogConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public LogConfig tag(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public LogConfig logLevel(int level) {
        this.logLevel = level;
        return this;
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public LogConfig enable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
