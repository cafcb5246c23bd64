package com.drarezo.im.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Message timestamps in milliseconds. The server sends seconds (10 digits), which are turned into
 * milliseconds; values already in milliseconds are kept.
 */
public class TimestampTypeAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        }
        long value = (long) Double.parseDouble(in.nextString());
        return value < 100000000000L ? value * 1000L : value;
    }
}
