package com.drarezo.im.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A message timestamp as a number, whether it is sent as a number or a string. It is kept in the
 * unit it is sent in: the server's history sends seconds, which its readers (ImRestHelper, the
 * chat's roaming pages, RoamingDateActivity) turn into milliseconds themselves.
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
        return (long) Double.parseDouble(in.nextString());
    }
}
