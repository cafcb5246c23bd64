package com.drarezo.util;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Key-value pairs kept in this process's memory only (gone when the process ends). */
public final class ProcessMemoryCache {
    private static final ProcessMemoryCache INSTANCE = new ProcessMemoryCache();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private ProcessMemoryCache() {
    }

    public static ProcessMemoryCache getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public void putBoolean(Context context, String key, boolean value) {
        values.put(key, value);
    }

    public String getString(Context context, String key, String defValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defValue;
    }

    public void putString(Context context, String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void remove(Context context, String key) {
        values.remove(key);
    }
}
