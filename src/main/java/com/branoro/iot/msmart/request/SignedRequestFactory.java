/*
 * Builds request objects for the MAS server type, each aimed at buildUrl(operation) and wired to
 * this factory's single ResponseParser and RequestSigner. Every builder copies the configured
 * handler and sets Accept-Encoding to identity. It adds an accessToken header when MSClientContext
 * holds a non-empty token, then applies factory-wide headers and then per-operation headers from
 * loadHeaders. ProxiedRequest carries its values as query parameters. TokenRefreshRequest and
 * LegacyProxiedRequest send JSON with a 10-second timeout, and createBody supplies the matching
 * JSON body.
 */
package com.branoro.iot.msmart.request;

import android.os.Build;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.common.BleManager;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.network.ApiClient;
import com.branoro.iot.msmart.network.ApiTypes;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.network.parser.ResponseParser;
import com.branoro.iot.msmart.http.request.LegacyProxiedRequest;
import com.branoro.iot.msmart.http.request.ProxiedRequest;
import com.branoro.iot.msmart.http.request.TokenRefreshRequest;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * MAS服务器请求工厂
 */
public final class SignedRequestFactory extends ApiClient {

    /**
     * One signer instance serves every request this factory creates; RequestSigner holds no
     * fields, so sharing it carries no per-request state.
     */
    public BleManager.BleCommands signPolicy;
    public ResponseParser responseParser;

    /**
     * Handed only to LegacyProxiedRequest in createService.
     */
    public final static String SIGN_KEY = "--example123456789adcb";

    public SignedRequestFactory(String serverUrl) {
        super(serverUrl);
        this.responseParser = new ResponseParser();
        this.signPolicy = new RequestSigner();
    }

    /**
     * The query parameters format=2, stamp and language are added first, then each entry of
     * queryParams. The request is tagged with the operation name.
     */
    @Override
    public ProxiedRequest createCallHandler(String operation) {
        String serverUrl = buildUrl(operation);
        String token = MSClientContext.getInstance().getToken();
        ProxiedRequest handler = new ProxiedRequest(serverUrl, this.responseParser, this.signPolicy);
        handler.setHandler(this.config);
        handler.getHeaders().setHeader("Accept-Encoding", "identity");
        if (null != token && token.length() > 0) {
            handler.getHeaders().setHeader("accessToken", token);
        }

        // Factory-wide headers, then operation headers, are applied after the defaults set above.
        handler.setHeaders(this.headers);
        handler.setHeaders(loadHeaders(operation));

        handler.addParam("format", "2");
        handler.addParam("stamp", getTimestamp());
        handler.addParam("language", getLocale());
        if (this.queryParams != null && this.queryParams.size() > 0) {
            for (Map.Entry<String, String> param : this.queryParams.entrySet()) {
                handler.addParam(param.getKey(), param.getValue());
            }
        }
        handler.setTag(operation);
        return handler;
    }

    /**
     * Unlike buildRequest, this always uses the factory's parser, also sends platform "0" and the
     * Android release as systemVersion, and logs which signer class is attached.
     */
    @Override
    public TokenRefreshRequest parseResponse(String operation) {
        String serverUrl = buildUrl(operation);
        TokenRefreshRequest handler = new TokenRefreshRequest(serverUrl, this.responseParser, this.signPolicy);
        handler.setHandler(this.config);
        SdkLogger.logInfo("request " + operation + ": mSignPolicy=" + this.signPolicy.getClass().getSimpleName());

        handler.getHeaders().setHeader("Content-Type", "application/json");
        handler.getHeaders().setHeader("Connection", "keep-alive");
        handler.getHeaders().setHeader("Accept-Encoding", "identity");

        String token = MSClientContext.getInstance().getToken();
        if (null != token && token.length() > 0) {
            handler.getHeaders().setHeader("accessToken", token);
        }
        handler.getHeaders().setHeader("version", getAppVersion());
        handler.getHeaders().setHeader("platform", "0");
        handler.getHeaders().setHeader("systemVersion", Build.VERSION.RELEASE);

        handler.setHeaders(this.headers);
        handler.setHeaders(ApiClient.loadHeaders(operation));

        handler.setTimeout(10, TimeUnit.SECONDS);
        handler.setTag(operation);
        return handler;
    }

    /**
     * Every body gets a fresh reqId and the current stamp. queryParams are put in last, so here
     * they travel in the JSON body rather than the URL.
     */
    @Override
    public JsonWrapper createBody() {
        JsonWrapper body = new JsonWrapper();
        body.putString("reqId", "" + generateRequestId());
        body.putString("stamp", getTimestamp());
        if (this.queryParams != null && this.queryParams.size() > 0) {
            for (Map.Entry<String, String> param : this.queryParams.entrySet()) {
                body.putString(param.getKey(), param.getValue());
            }
        }
        return body;
    }

    /**
     * Sets the same headers as parseResponse, except platform and systemVersion. It uses the
     * caller's parser so the response can be decoded into another type.
     */
    @Override
    public TokenRefreshRequest buildRequest(String operation, com.branoro.iot.msmart.common.http.ResponseParser<?> parser) {
        String serverUrl = buildUrl(operation);
        TokenRefreshRequest handler = new TokenRefreshRequest(serverUrl, parser, this.signPolicy);
        handler.setHandler(this.config);

        handler.getHeaders().setHeader("Content-Type", "application/json");
        handler.getHeaders().setHeader("Connection", "keep-alive");
        handler.getHeaders().setHeader("Accept-Encoding", "identity");

        String token = MSClientContext.getInstance().getToken();
        if (null != token && token.length() > 0) {
            handler.getHeaders().setHeader("accessToken", token);
        }
        handler.getHeaders().setHeader("version", getAppVersion());

        handler.setHeaders(this.headers);
        handler.setHeaders(ApiClient.loadHeaders(operation));

        handler.setTimeout(10, TimeUnit.SECONDS);
        handler.setTag(operation);
        return handler;
    }

    /**
     * Identifies every request from this factory as the MAS server type.
     */
    @Override
    public ApiTypes.RequestType getServerType() {
        return ApiTypes.RequestType.Type_MAS;
    }

    /**
     * Unlike the other builders, this sets no tag on the returned request, and SIGN_KEY is passed
     * into the request itself.
     */
    @Override
    public LegacyProxiedRequest createService(final String operation) {
        String serverUrl = buildUrl(operation);
        LegacyProxiedRequest handler = new LegacyProxiedRequest(serverUrl, SIGN_KEY, this.responseParser, this.signPolicy);
        handler.setHandler(this.config);

        handler.getHeaders().setHeader("Content-Type", "application/json");
        handler.getHeaders().setHeader("Connection", "keep-alive");
        handler.getHeaders().setHeader("Accept-Encoding", "identity");
        String token = MSClientContext.getInstance().getToken();
        if (null != token && token.length() > 0) {
            handler.getHeaders().setHeader("accessToken", token);
        }

        handler.setHeaders(this.headers);
        handler.setHeaders(ApiClient.loadHeaders(operation));

        handler.setTimeout(10, TimeUnit.SECONDS);
        return handler;
    }
}
