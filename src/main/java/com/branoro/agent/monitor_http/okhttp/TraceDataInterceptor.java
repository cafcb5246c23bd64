/*
 * Stamps each outgoing request with the app key from ApmEnv, under a header named exactly "mKey",
 * then passes the chain, the request and its response to TraceDataProcess.
 */
package com.branoro.agent.monitor_http.okhttp;

import android.text.TextUtils;

import com.branoro.agent.common.ApmEnv;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TraceDataInterceptor implements Interceptor {

    public static final String mKey = "mKey";

    private Request addKey2Head(Request request) {
        // The header is added only when the request lacks it and the app key is non-empty, so a
        // value already set on the request is never overwritten.
        if (request != null && request.headers() != null && TextUtils.isEmpty(request.headers().get(mKey))) {
            if (!TextUtils.isEmpty(ApmEnv.getAppKey())) {
                Request.Builder newRequest = request.newBuilder();
                newRequest.header(mKey, ApmEnv.getAppKey());
                request = newRequest.build();
            }
        }
        return request;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request = addKey2Head(request);
        Response response = chain.proceed(request);
        // This runs only after proceed returns, so a call whose proceed throws skips processing
        // here.
        TraceDataProcess.process(chain, request, response);
        return response;
    }
}
