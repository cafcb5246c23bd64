/*
 * Opens an HttpTraceData through MonitorHttp for each request and attaches the request and, on
 * success, the response. When proceed throws, the error text is stored and the trace is ended
 * before the exception is rethrown, so failed requests are still recorded.
 */
package com.branoro.agent.monitor_http.okhttp;

import com.branoro.agent.monitor_http.MonitorHttp;
import com.branoro.agent.monitor_http.model.HttpTraceData;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class MonitorInterceptor implements Interceptor {

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpTraceData httpTraceData = MonitorHttp.startRequest();
        httpTraceData.addRequest(request);

        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
             /** 记录失败请求 */
            httpTraceData.setError(e.toString());
            httpTraceData.endRequest();
            throw e;
        }
        httpTraceData.addResponse(response);
        return response;
    }
}
