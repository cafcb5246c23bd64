package com.drarezo.im.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.im.manager.LogManagerAccessor;

/** Times a step: i(step) marks its start, d(step) logs how long it took. */
public final class ImLogUtil {
    private static final ImLogUtil INSTANCE = new ImLogUtil();
    private final Map<String, Long> starts = new ConcurrentHashMap<>();

    public static ImLogUtil getInstance() {
        return INSTANCE;
    }

    public void i(String step) {
        starts.put(step, System.currentTimeMillis());
    }

    public void d(String step) {
        Long start = starts.remove(step);
        if (start != null) {
            LogManagerAccessor.getLogManager().d(step + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
