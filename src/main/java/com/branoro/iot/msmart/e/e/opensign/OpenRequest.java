/*
 * Builds HTTP request objects for the OPEN server type, each wired to a shared response codec and
 * one OpenSignPolicy instance. Every builder joins host and path with the inherited buildUrl,
 * applies the client config, and adds an accessToken header when a token exists. It then merges in
 * the shared headers and the loadHeaders query set, and most builders set a ten-second timeout.
 * createCallHandler and both TokenRefreshRequest builders also record the relative path with
 * setPath, next to the host-joined URL. OpenSignPolicy then signs each TokenRefreshRequest from
 * its base URL, path, query and body.
 */
package com.branoro.iot.msmart.e.e.opensign;

import android.os.Build;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.http.ResponseParser;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.http.request.LegacyProxiedRequest;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class OpenRequest extends ApiClient {
    /**
     * Handed only to the LegacyProxiedRequest that createService builds.
     */
    public static final String signKey = "--midea123456789adcb";
    public com.branoro.iot.msmart.network.parser.ResponseParser codec = new com.branoro.iot.msmart.network.parser.ResponseParser();
    /**
     * This is the policy shared by all builders, declared as BleCommands; parseResponse logs its
     * simple class name.
     */
    public BleManager.BleCommands signPolicy = new OpenSignPolicy();


    public OpenRequest(String host) {
        super(host);
    }

    @Override
    public final ApiTypes.RequestType getServerType() {
        return ApiTypes.RequestType.Type_OPEN;
    }


    @Override
    public final ProxiedRequest createCallHandler(String action) {
        String url = buildUrl(action);
        ProxiedRequest httpRequest = new ProxiedRequest(url, codec, signPolicy);
        httpRequest.setHandler(config);

        String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            httpRequest.getHeaders().setHeader("accessToken", token);
        }

        httpRequest.setHeaders(headers);
        httpRequest.setQueryParams(loadHeaders(action));

        // 请求参数
        httpRequest.addParam("format", "2");
        // stamp comes from this class's getTimestamp, the current milliseconds. format, stamp and
        // language are added first and the queryParams entries last.
        httpRequest.addParam("stamp", getTimestamp());

        httpRequest.addParam("language", getLocale());

        if (queryParams != null && queryParams.size() > 0) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                httpRequest.addParam(entry.getKey(), entry.getValue());
            }
        }

        // The raw action, not the host-joined url, is kept as the path.
        httpRequest.setPath(action);
        return httpRequest;
    }


    @Override
    public final LegacyProxiedRequest createService(String url) {
        String uri = buildUrl(url);
        LegacyProxiedRequest etRequest = new LegacyProxiedRequest(uri, signKey, codec, signPolicy);
        etRequest.setHandler(config);

        // Unlike the MUC legacy builder, this one also sets JSON, keep-alive, token and a
        // ten-second timeout.
        etRequest.getHeaders().setHeader("Content-Type", "application/json");
        etRequest.getHeaders().setHeader("Connection", "keep-alive");
        String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            etRequest.getHeaders().setHeader("accessToken", token);
        }
        etRequest.setHeaders(headers);// 设置请求头
        etRequest.setQueryParams(loadHeaders(url));
        etRequest.setTimeout(10, TimeUnit.SECONDS);
        return etRequest;
    }

    @Override
    public final TokenRefreshRequest buildRequest(String url, ResponseParser<?> p) {
        String uri = buildUrl(url);
        TokenRefreshRequest etRequest = new TokenRefreshRequest(uri, p, signPolicy);
        etRequest.setHandler(config);

        etRequest.getHeaders().setHeader("Content-Type", "application/json");
        etRequest.getHeaders().setHeader("Connection", "keep-alive");
        String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            etRequest.getHeaders().setHeader("accessToken", token);
        }
        etRequest.getHeaders().setHeader("version", getAppVersion());
        etRequest.setHeaders(headers);// 设置请求头
        etRequest.setQueryParams(loadHeaders(url));
        etRequest.setTimeout(10, TimeUnit.SECONDS);

        // Records the unjoined url next to the host-joined uri the request was built with.
        etRequest.setPath(url);
        return etRequest;
    }

    @Override
    public final TokenRefreshRequest parseResponse(String url) {
        String uri = buildUrl(url);
        TokenRefreshRequest etRequest = new TokenRefreshRequest(uri, codec, signPolicy);
        etRequest.setHandler(config);
        // Logs which policy class will sign this request.
        SdkLogger.logInfo("request " + url + ": mSignPolicy=" + signPolicy.getClass().getSimpleName());

        etRequest.getHeaders().setHeader("Content-Type", "application/json");
        etRequest.getHeaders().setHeader("Connection", "keep-alive");
        // Identity encoding asks for an uncompressed response body.
        etRequest.getHeaders().setHeader("Accept-Encoding", "identity");
        String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            etRequest.getHeaders().setHeader("accessToken", token);
        }
        etRequest.getHeaders().setHeader("version", getAppVersion());
        // 客户端平台及系统版本
        etRequest.getHeaders().setHeader("platform", "0");
        // systemVersion is the Android release string from Build.VERSION.RELEASE.
        etRequest.getHeaders().setHeader("systemVersion", Build.VERSION.RELEASE);
        etRequest.setHeaders(headers);// 设置请求头
        etRequest.setQueryParams(loadHeaders(url));
        etRequest.setTimeout(10, TimeUnit.SECONDS);

        etRequest.setPath(url);
        return etRequest;
    }

    @Override
    public final JsonWrapper createBody() {
        JsonWrapper body = new JsonWrapper();
        body.putString("reqId", generateRequestId() + "");
        // stamp is read straight from the clock, the same value getTimestamp returns; reqId and
        // stamp are written before the queryParams entries.
        body.putString("stamp", Long.toString(System.currentTimeMillis()));
        if (queryParams != null && queryParams.size() > 0) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                body.putString(entry.getKey(), entry.getValue());
            }
        }
        return body;
    }

    @Override
    public final String getTimestamp() {
        return Long.toString(System.currentTimeMillis());
    }
}
