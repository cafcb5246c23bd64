package com.branoro.iot.msmart.common.http;

import com.branoro.iot.msmart.common.utils.SdkLogger;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A request of the kit's HTTP layer: URL, method, headers, query parameters, body stream and
 * timeout. send runs it and hands the response to the callback before returning; sendAsync runs it
 * on the executor given (or the layer's own threads) and hands it on from there.
 */
public abstract class BaseRequest2 {

    public static final ExecutorService HTTP_EXECUTOR = Executors.newCachedThreadPool(new HttpThreadFactory());

    public final String url;
    public final ResponseParser<?> parser;
    public final RequestHeaders headers = new RequestHeaders();
    public HashMap<String, String> queryParams;
    public HttpConnection.HttpMethod method = HttpConnection.HttpMethod.POST;
    public InputStream bodyStream;
    public InputStream inputStream;
    /** Set once the request has gone out; the parameters are fixed from then on. */
    public volatile boolean locked;
    public String path;
    public String tag;
    public int timeoutMillis = 10000;
    public volatile HttpResponse response;

    public BaseRequest2(String url, ResponseParser<?> parser) {
        this.url = url;
        this.parser = parser;
    }

    public final RequestHeaders getHeaders() {
        return headers;
    }

    /** Adds each header of the map; a null map adds nothing. */
    public final void setHeaders(HashMap<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                headers.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    public final void setQueryParams(HashMap<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public final void setTimeout(int timeout, TimeUnit unit) {
        this.timeoutMillis = (int) unit.toMillis(timeout);
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    /** The path set for signing, else the path of the URL. */
    public final String getPath() {
        if (path != null) {
            return path;
        }
        return java.net.URI.create(url).getRawPath();
    }

    /** The path as it was set (null when none was). */
    public final String getRequestPath() {
        return path;
    }

    /** Scheme, host and port of the URL. */
    public final String getBaseUrl() {
        java.net.URI uri = java.net.URI.create(url);
        return uri.getScheme() + "://" + uri.getRawAuthority();
    }

    /** The URL with the query parameters appended. */
    public final String getUrl() {
        if (queryParams == null || queryParams.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                sb.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public final String getMethod() {
        return method.name();
    }

    public final String getMethodName() {
        return method.name();
    }

    public final String getRequestMethod() {
        return method.name();
    }

    /** Drops the last response and unlocks the request, so it can go out again. */
    public final void prepareRetry() {
        response = null;
        locked = false;
    }

    public HttpResponse getResponse() {
        return response;
    }

    /** The body to send: bodyStream when one is set, else openStream. */
    public InputStream getBodyStream() throws FileNotFoundException {
        return bodyStream != null ? bodyStream : openStream();
    }

    public InputStream openStream() throws FileNotFoundException {
        return inputStream;
    }

    public void logRequest() {
        SdkLogger.logInfo("Request: " + getMethodName() + " " + getUrl());
    }

    public void logResponse(HttpResponse response) {
        SdkLogger.logInfo("Response for " + getUrl() + ": " + response);
    }

    /** Runs the request now and stores its response. */
    public final HttpResponse execute() {
        locked = true;
        logRequest();
        HttpResponse result = new HttpConnection(this).execute();
        response = result;
        logResponse(result);
        return result;
    }

    /**
     * Runs the request on the executor (the calling thread when null), waits for it and hands the
     * response as it came (not through a subclass's getResponse) to the callback.
     */
    public BaseRequest2 send(ExecutorService executor, ResponseCallback callback) {
        if (executor == null) {
            execute();
        } else {
            try {
                executor.submit(this::execute).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                response = new HttpResponse(HttpResponse.ERROR_UNKNOWN, e.toString(), new RequestHeaders());
            } catch (ExecutionException e) {
                response = new HttpResponse(HttpResponse.ERROR_UNKNOWN, e.getCause().toString(), new RequestHeaders());
            }
        }
        if (callback != null) {
            callback.onResponse(this, response);
        }
        return this;
    }

    /** Runs the request on the executor (the layer's own threads when null) and returns at once. */
    public BaseRequest2 sendAsync(ExecutorService executor, final ResponseCallback callback) {
        (executor == null ? HTTP_EXECUTOR : executor).execute(() -> {
            execute();
            if (callback != null) {
                callback.onResponse(BaseRequest2.this, response);
            }
        });
        return this;
    }
}
