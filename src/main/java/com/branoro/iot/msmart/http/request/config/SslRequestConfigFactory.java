package com.branoro.iot.msmart.http.request.config;

import com.branoro.iot.msmart.network.HttpRequestConfig;

/**
 * The request settings a request starts with, before its ApiClient hands it the client's own.
 */
public final class SslRequestConfigFactory {

    private static final HttpRequestConfig INSTANCE = new HttpRequestConfig();

    private SslRequestConfigFactory() {
    }

    public static HttpRequestConfig getInstance() {
        return INSTANCE;
    }
}
