/*
 * Keeps one static, shared HashMap of string keys to string values; getCache returns the live map
 * itself, not a copy.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;

public class StringCache {
    public static Map<String, String> cache = new HashMap<>();

    public static void clear() {
        cache.clear();
    }

    public static Map<String, String> getCache() {
        return cache;
    }

    public static void put(String key, String value) {
        cache.put(key, value);
    }
}
