/*
 * Interface for a callback that receives an OkHttp request, its response, a body string and the
 * trace record built for that call.
 */
package com.branoro.agent.monitor_http.callback;

import com.branoro.agent.monitor_http.model.HttpTraceData;

import okhttp3.Request;
import okhttp3.Response;

public interface TraceDataCallback {

    void businessProcess(Request request, Response response, String body, HttpTraceData httpTraceData);

}
