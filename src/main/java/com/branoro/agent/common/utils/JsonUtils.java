package com.branoro.agent.common.utils;

import com.branoro.agent.common.logger.ApmLog;
import com.google.gson.Gson;

/** Gson in and out; a text that does not parse gives null. */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            ApmLog.e("Apm.JsonUtils", "fromJson failed: " + e.getMessage());
            return null;
        }
    }
}
