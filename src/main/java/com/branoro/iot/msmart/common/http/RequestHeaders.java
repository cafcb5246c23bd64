package com.branoro.iot.msmart.common.http;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set of HTTP headers.
 */
public final class RequestHeaders {

    /**
     * Concurrent map, so headers may be set and read from different threads; it rejects null keys
     * and values, hence the null checks in setHeader.
     */
    public final Map<String, String> headers;

    public String host;


    public RequestHeaders() {
        headers = new ConcurrentHashMap<>();
    }

    /**
     * Returns the value of the header with the given name, or null if it is not set.
     */
    public final String getHeader(String name) {
        return headers.get(name);
    }

    /**
     * Returns an immutable map of HTTP headers.
     */
    public final Map<String, String> getHeaders() {
        // Read-only view over the live map, so later setHeader calls show through it.
        return Collections.unmodifiableMap(headers);
    }

    private String getHost() {
        return host;
    }

    /**
     * Sets a header; a null value removes it.
     */
    public final void setHeader(String name, String value) {
        if (null == name) {
            throw new IllegalArgumentException("Header should not be null!");
        }
        if (null == value) {
            headers.remove(name);
            return;
        }

        headers.put(name, value);
    }


    /**
     * The second argument is ignored; an absent key yields null.
     */
    public final String findHeader(String key, String second) {
        if (headers.containsKey(key)) {
            return headers.get(key);
        } else {
            return null;
        }
    }

    public final void setHost(String host) {
        this.host = host;
    }
}
