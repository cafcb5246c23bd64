/*
 * Builds request objects for one server domain. Each points at buildUrl(path), gets the shared
 * config through setHandler and carries a RequestSigner as its signing policy. Every builder adds
 * an accessToken header when MSClientContext holds a non-empty token, then applies the inherited
 * headers and the per-path headers from loadHeaders. The builders differ in request class, parser,
 * extra headers, query parameters, path and timeout. createBody supplies a JSON body with a
 * request id and a time stamp.
 */
package com.branoro.iot.msmart.request.sign;

import android.os.Build;

import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.http.ResponseParser;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.http.request.LegacyProxiedRequest;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;
import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * OEM后台请求
 *
 */
public final class OemRequestFactory extends ApiClient {
    public final static String SIGN_KEY = "--example123456789adcb";
    /**
     * One parser instance is shared by every request built by createCallHandler, createService and
     * parseResponse; buildRequest takes its parser from the caller instead.
     */
    public com.branoro.iot.msmart.network.parser.ResponseParser requestBody;

    public BleManager.BleCommands signPolicy;

    public OemRequestFactory(final String domain) {
        super(domain);
        requestBody = new com.branoro.iot.msmart.network.parser.ResponseParser();
        // RequestSigner adds headers only in its TokenRefreshRequest overload; its ProxiedRequest
        // overload is empty.
        signPolicy = new RequestSigner();
    }

    @Override
    public final String getTimestamp() {
        // Epoch milliseconds as a decimal string, the same form used for the stamp values below.
        return Long.toString(System.currentTimeMillis());
    }

    @Override
    public final ProxiedRequest createCallHandler(final String path) {
        final String url = buildUrl(path);
        final ProxiedRequest serialRequest = new ProxiedRequest(url, requestBody, signPolicy);

        serialRequest.setHandler(config);

        final String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            serialRequest.getHeaders().setHeader("accessToken", token);
        }

        serialRequest.setHeaders(headers);
        serialRequest.setHeaders(loadHeaders(path));
        // The fixed parameters format, stamp and language are added before the inherited
        // queryParams, and this builder sets neither Content-Type nor a timeout.
        serialRequest.addParam("format", "2");

        serialRequest.addParam("stamp", Long.toString(System.currentTimeMillis()));
        serialRequest.addParam("language", getLocale());

        if (queryParams != null && queryParams.size() > 0) {
            for (Map.Entry<String, String> item : queryParams.entrySet()) {
                serialRequest.addParam(item.getKey(), item.getValue());
            }
        }
        serialRequest.setPath(path);
        return serialRequest;
    }

    @Override
    public final LegacyProxiedRequest createService(final String path) {
        final String url = buildUrl(path);
        // Only this builder passes SIGN_KEY, and it is the only one that sets no path.
        final LegacyProxiedRequest serialRequest = new LegacyProxiedRequest(url, SIGN_KEY, requestBody, signPolicy);

        serialRequest.setHandler(config);
        serialRequest.getHeaders().setHeader("Content-Type", "application/json");
        serialRequest.getHeaders().setHeader("Connection", "keep-alive");
        final String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            serialRequest.getHeaders().setHeader("accessToken", token);
        }

        serialRequest.setHeaders(headers);
        serialRequest.setHeaders(loadHeaders(path));
        serialRequest.setTimeout(10, TimeUnit.SECONDS);
        return serialRequest;
    }

    @Override
    public final TokenRefreshRequest buildRequest(final String path, final ResponseParser<?> responseParser) {
        final String url = buildUrl(path);
        // Uses the caller's parser rather than the shared one and adds a version header from
        // getAppVersion.
        final TokenRefreshRequest request = new TokenRefreshRequest(url, responseParser, signPolicy);

        request.setHandler(config);

        request.getHeaders().setHeader("Content-Type", "application/json");
        request.getHeaders().setHeader("Connection", "keep-alive");

        final String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            request.getHeaders().setHeader("accessToken", token);
        }
        request.getHeaders().setHeader("version", getAppVersion());
        request.setHeaders(headers);
        request.setHeaders(loadHeaders(path));
        request.setTimeout(10, TimeUnit.SECONDS);
        request.setPath(path);
        return request;
    }

    @Override
    public final TokenRefreshRequest parseResponse(final String path) {
        final String url = buildUrl(path);

        final TokenRefreshRequest request = new TokenRefreshRequest(url, requestBody, signPolicy);

        request.setHandler(config);

        // Logs the simple class name of the signer for each request built here.
        SdkLogger.logInfo("request " + path + ": mSignPolicy=" + signPolicy.getClass().getSimpleName());

        request.getHeaders().setHeader("Content-Type", "application/json");
        request.getHeaders().setHeader("Connection", "keep-alive");

        final String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            request.getHeaders().setHeader("accessToken", token);
        }
        request.getHeaders().setHeader("version", getAppVersion());
        // Besides version, this builder reports platform as "0" and systemVersion as the OS
        // release string from Build.VERSION.RELEASE.
        request.getHeaders().setHeader("platform","0");
        request.getHeaders().setHeader("systemVersion", Build.VERSION.RELEASE);
        request.setHeaders(headers);
        request.setHeaders(loadHeaders(path));
        request.setTimeout(10, TimeUnit.SECONDS);
        request.setPath(path);
        return request;

    }

    @Override
    public final JsonWrapper createBody() {
        JsonWrapper body = new JsonWrapper();
        // reqId is the generated id turned into a string by concatenation; the query parameters
        // are written after reqId and stamp.
        body.putString("reqId", generateRequestId() + "");
        body.putString("stamp", Long.toString(System.currentTimeMillis()));
        if (queryParams != null && queryParams.size() > 0) {
            for (Map.Entry<String, String> item : queryParams.entrySet()) {
                body.putString(item.getKey(), item.getValue());
            }
        }
        return body;
    }

    @Override
    public final ApiTypes.RequestType getServerType() {
        return ApiTypes.RequestType.Type_OEM;
    }
}
