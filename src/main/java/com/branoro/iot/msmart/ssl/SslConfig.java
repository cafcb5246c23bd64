package com.branoro.iot.msmart.ssl;

import com.branoro.iot.msmart.network.HttpRequestConfig;

/**
 * The request settings used when the SDK goes through a proxy (MSInterface.isNoProxy() false).
 */
public final class SslConfig {

    private static final HttpRequestConfig INSTANCE = new HttpRequestConfig();

    private SslConfig() {
    }

    public static HttpRequestConfig getInstance() {
        return INSTANCE;
    }
}
