package com.drarezo.http.core;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * One dispatcher and connection pool for all REST clients of the app: every builder handed out
 * shares them, so the app can tell when no request is running (see HttpIdleCallback).
 */
public final class OkHttpClientFactory {
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;
    public static final Dispatcher dispatcher = new Dispatcher();
    public static final ConnectionPool connectionPool = new ConnectionPool();

    private OkHttpClientFactory() {
    }

    public static Dispatcher getDispatcher() {
        return dispatcher;
    }

    /** A new builder on the shared dispatcher and pool with the default timeouts. */
    public static OkHttpClient.Builder createClientBuilder() {
        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectionPool(connectionPool)
                .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    public static OkHttpClient.Builder createBuilder() {
        return createClientBuilder();
    }

    public static OkHttpClient.Builder newBuilder() {
        return createClientBuilder();
    }
}
