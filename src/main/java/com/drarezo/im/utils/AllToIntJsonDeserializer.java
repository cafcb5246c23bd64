package com.drarezo.im.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** A number sent as a number or as text ("12") as an int; anything else is 0. Written as a number. */
public class AllToIntJsonDeserializer implements JsonDeserializer<Integer>, JsonSerializer<Integer> {
    @Override
    public JsonElement serialize(Integer src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src == null ? 0 : src);
    }

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return json == null || json.isJsonNull() ? 0 : (int) Double.parseDouble(json.getAsString());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
