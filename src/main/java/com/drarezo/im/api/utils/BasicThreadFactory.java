package com.drarezo.im.api.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/** Names the threads of a pool from a pattern ("Im-pool-%d") and sets their daemon flag. */
public class BasicThreadFactory implements ThreadFactory {
    private final String namingPattern;
    private final Boolean daemon;
    private final AtomicLong count = new AtomicLong();
    private final ThreadFactory wrapped = Executors.defaultThreadFactory();

    private BasicThreadFactory(Builder builder) {
        this.namingPattern = builder.namingPattern;
        this.daemon = builder.daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = wrapped.newThread(r);
        if (namingPattern != null) {
            t.setName(String.format(namingPattern, count.incrementAndGet()));
        }
        if (daemon != null) {
            t.setDaemon(daemon);
        }
        return t;
    }

    public static class Builder {
        private String namingPattern;
        private Boolean daemon;

        public Builder namingPattern(String pattern) {
            this.namingPattern = pattern;
            return this;
        }

        public Builder daemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        public BasicThreadFactory build() {
            return new BasicThreadFactory(this);
        }
    }
}
