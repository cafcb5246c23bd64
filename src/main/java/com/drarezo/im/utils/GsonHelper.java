package com.drarezo.im.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Null-tolerant reads from Gson trees: a missing key, a JSON null or a null object gives the
 * empty value (null, 0, false) instead of throwing. A string that holds JSON is parsed for the
 * object and array getters, as the server sends some bodies as JSON text.
 */
public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement get(JsonObject object, String key) {
        if (object == null || key == null || !object.has(key)) {
            return null;
        }
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    public static String getAsString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static String getString(JsonObject object, String key) {
        return getAsString(get(object, key));
    }

    public static int getInt(JsonObject object, String key) {
        JsonElement e = get(object, key);
        try {
            return e == null ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    public static long getLong(JsonObject object, String key) {
        JsonElement e = get(object, key);
        try {
            return e == null ? 0L : e.getAsLong();
        } catch (RuntimeException ex) {
            return 0L;
        }
    }

    public static boolean getBoolean(JsonObject object, String key) {
        JsonElement e = get(object, key);
        try {
            return e != null && e.getAsBoolean();
        } catch (RuntimeException ex) {
            return false;
        }
    }

    public static JsonObject getJsonObject(JsonObject object, String key) {
        JsonElement e = parsed(get(object, key));
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public static JsonArray getJsonArray(JsonObject object, String key) {
        JsonElement e = parsed(get(object, key));
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    private static JsonElement parsed(JsonElement e) {
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            try {
                return new JsonParser().parse(e.getAsString());
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return e;
    }
}
