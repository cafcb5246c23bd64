/*
 * Builds the HTTP request objects for the MUC server type. Each factory method joins host and path
 * through buildUrl and creates a request wired to the shared codec (or, in buildRequest, the
 * caller's parser) and the shared SecretSignPolicy. It then applies the client config, the shared
 * headers and the query parameters that loadHeaders returns for that path. The two
 * TokenRefreshRequest builders also put the current time into a "secret" header, and
 * SecretSignPolicy reads that header back to sign the body; without it the policy adds no sign
 * headers. createBody supplies a JSON body of reqId, stamp and the pending queryParams.
 */
package com.branoro.iot.msmart.e.e.mucsign;

import android.text.TextUtils;

import com.branoro.iot.msmart.MSClientContext;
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

public final class  MucSecretRequest extends ApiClient {
    /**
     * Key handed to each LegacyProxiedRequest that createService builds; no other builder in this
     * class passes it on.
     */
    public static final String signKey = "--midea123456789adcb";
    /**
     * Default response parser shared by every request object this client creates, except
     * buildRequest, which uses the parser it is given.
     */
    public com.branoro.iot.msmart.network.parser.ResponseParser codec = new com.branoro.iot.msmart.network.parser.ResponseParser();
    /**
     * One policy instance serves all requests, so it must hold no per-request state; the shown
     * SecretSignPolicy has no fields.
     */
    public SecretSignPolicy signPolicy = new SecretSignPolicy();


    public MucSecretRequest(String server) {
        super(server);
    }

    @Override
    public final ApiTypes.RequestType getServerType() {
        return ApiTypes.RequestType.Type_MUC;
    }

    @Override
    public final ProxiedRequest createCallHandler(String action) {
        // 创建Http请求
        String url = buildUrl(action);
        ProxiedRequest httpRequest = new ProxiedRequest(url, codec,  signPolicy);
        httpRequest.setHandler(config);
        httpRequest.setHeaders(headers);// 设置请求头
        httpRequest.setQueryParams(loadHeaders(action));
        // Query parameters are added one by one after the loadHeaders set, and only when the map
        // is non-null and non-empty.
        if (queryParams != null && queryParams.size() > 0) {// 设置请求参数
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                httpRequest.addParam(entry.getKey(), entry.getValue());
            }
        }
        return httpRequest;
    }

    @Override
    public final LegacyProxiedRequest createService(String url) {
        // 初始化Http请求对象
        String uri = buildUrl(url);
        // Besides codec and policy, the legacy request also takes signKey; unlike the
        // TokenRefreshRequest builders, no secret, token, version or timeout is set here.
        LegacyProxiedRequest etRequest = new LegacyProxiedRequest(uri, signKey, codec, signPolicy);
        etRequest.setHandler(config);
        etRequest.setHeaders(headers);// 设置请求头
        etRequest.setQueryParams(loadHeaders(url));
        return etRequest;

    }

    @Override
    public final TokenRefreshRequest buildRequest(String url, ResponseParser<?> p) {
        // 初始化Http请求对象
        String uri = buildUrl(url);
        TokenRefreshRequest etRequest = new TokenRefreshRequest(uri, p, signPolicy);
        etRequest.setHandler(config);
        etRequest.getHeaders().setHeader("Content-Type", "application/json");
        // The creation time in milliseconds becomes the "secret" header;
        // SecretSignPolicy.getSecret reads it back and puts it at the front of the signed text.
        etRequest.getHeaders().setHeader("secret", SecretSignPolicy.getTimestamp());
        etRequest.getHeaders().setHeader("Connection", "keep-alive");
        etRequest.getHeaders().setHeader("version", getAppVersion());
        etRequest.setHeaders(headers);// 设置请求头
        etRequest.setQueryParams(loadHeaders(url));

        // The token comes from the MSClientContext singleton, and accessToken is sent only when it
        // is non-null and non-empty; otherwise the header is left out.
        String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            etRequest.getHeaders().setHeader("accessToken", token);
        }
        // The ten-second timeout is set on this request object only.
        etRequest.setTimeout(10, TimeUnit.SECONDS);
        return etRequest;
    }

    @Override
    public final TokenRefreshRequest parseResponse(String url) {
        // 初始化Http请求对象，使用默认解析器
        String uri = buildUrl(url);
        // Same steps as buildRequest, but with the shared codec and an Accept-Encoding of
        // identity, which asks for an uncompressed response.
        TokenRefreshRequest etRequest = new TokenRefreshRequest(uri, codec, signPolicy);
        etRequest.setHandler(config);
        etRequest.getHeaders().setHeader("Content-Type", "application/json");
        etRequest.getHeaders().setHeader("Accept-Encoding", "identity");
        etRequest.getHeaders().setHeader("secret", SecretSignPolicy.getTimestamp());
        etRequest.getHeaders().setHeader("Connection", "keep-alive");
        etRequest.getHeaders().setHeader("version", getAppVersion());
        etRequest.setHeaders(headers);// 设置请求头
        etRequest.setQueryParams(loadHeaders(url));

        String token = MSClientContext.getInstance().getToken();
        if (token != null && token.length() > 0) {
            etRequest.getHeaders().setHeader("accessToken", token);
        }
        etRequest.setTimeout(10, TimeUnit.SECONDS);
        return etRequest;
    }

    /**
     * 拼接主机地址与接口路径，主机为空时原样返回
     */
    @Override
    public final String buildUrl(String url){
        super.buildUrl(url);
        // Joins with exactly one added slash and no trimming: host "h" and url "a/b" give "h/a/b",
        // while url "/a/b" gives "h//a/b". An empty or null host is logged and the path is
        // returned unchanged.
        if (TextUtils.isEmpty(host)) {
            SdkLogger.logError("host is empty");
            return url;
        }
        return String.format("%s/%s", host, url);
    }

    @Override
    public final JsonWrapper createBody() {
        JsonWrapper body = new JsonWrapper();
        // The body reads the queryParams field at call time, so parameters must be set before this
        // runs; they are written after reqId and stamp.
        body.putString("reqId", generateRequestId() + "");
        body.putString("stamp", getTimestamp());
        if (queryParams != null && queryParams.size() > 0) {
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                body.putString(entry.getKey(), entry.getValue());
            }
        }
        return body;
    }

}
