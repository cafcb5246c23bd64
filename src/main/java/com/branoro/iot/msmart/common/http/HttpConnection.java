package com.branoro.iot.msmart.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange of a BaseRequest2 over HttpURLConnection. Transport failures come back as a
 * response with HttpResponse.ERROR_NETWORK or ERROR_TIMEOUT as its status.
 */
public final class HttpConnection {

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

    public final BaseRequest2 request;
    public HttpURLConnection urlConnection;

    public HttpConnection(BaseRequest2 request) {
        this.request = request;
    }

    public static HttpURLConnection getUrlConnection(HttpConnection connection) {
        return connection.urlConnection;
    }

    public HttpResponse execute() {
        long start = System.currentTimeMillis();
        HttpResponse response;
        try {
            urlConnection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            urlConnection.setRequestMethod(request.getMethodName());
            urlConnection.setConnectTimeout(request.timeoutMillis);
            urlConnection.setReadTimeout(request.timeoutMillis);
            for (Map.Entry<String, String> header : request.getHeaders().getHeaders().entrySet()) {
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }
            InputStream body = request.method == HttpMethod.GET ? null : request.getBodyStream();
            if (body != null) {
                urlConnection.setDoOutput(true);
                try (OutputStream out = urlConnection.getOutputStream()) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = body.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            int code = urlConnection.getResponseCode();
            RequestHeaders headers = new RequestHeaders();
            for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.setHeader(header.getKey(), header.getValue().get(0));
                }
            }
            response = new HttpResponse(code, urlConnection.getResponseMessage(), headers);
            InputStream in = code < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
            if (in != null) {
                try {
                    response.setBody(request.parser == null ? null : request.parser.parse(in));
                } catch (Exception e) {
                    response = new HttpResponse(HttpResponse.ERROR_UNKNOWN, e.toString(), headers);
                } finally {
                    in.close();
                }
            }
        } catch (SocketTimeoutException e) {
            response = new HttpResponse(HttpResponse.ERROR_TIMEOUT, e.toString(), new RequestHeaders());
        } catch (IOException e) {
            response = new HttpResponse(HttpResponse.ERROR_NETWORK, e.toString(), new RequestHeaders());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        response.setStartTime(start);
        response.setEndTime(System.currentTimeMillis());
        return response;
    }
}
