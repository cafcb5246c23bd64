/*
 * Subclasses turn a response InputStream into a value of type T and may fail with I/O, access or
 * JSON errors.
 */
package com.branoro.iot.msmart.common.http;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * Response parser of request protocol.
 */
public abstract class ResponseParser<T> {

    public abstract T parse(InputStream inputStream)
            throws IOException, IllegalAccessException, JSONException;
}
