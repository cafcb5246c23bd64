/*
 * Records the timing phases of one OkHttp call into an HttpTraceData, and recycles listener
 * instances through a small shared pool. callStart creates the trace only when the network plugin
 * reports it has started, keyed by the call's hash code as a string. Every other callback checks
 * traceData for null, so nothing is recorded otherwise. Start/end callback pairs for DNS, TCP
 * connect, TLS and request headers to response headers drive the trace's timers, while headers,
 * sizes and errors are attached along the way. callEnd or callFailed hands the trace to
 * MonitorHttp.endRequest and returns the listener to CACHE, where obtain can hand it out again.
 */
package com.branoro.agent.monitor_http.okhttp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.agent.monitor_http.MonitorHttp;
import com.branoro.agent.monitor_http.NetWorkPlugin;
import com.branoro.agent.monitor_http.model.HttpTraceData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * EventListener that records the phases of a call into an HttpTraceData; finished instances are pooled in CACHE.
 */
public class HttpMonitorEventListener extends EventListener {

    /**
     * Trace for the call in progress; it is null before callStart, when the plugin is not started,
     * and after processData pools this instance.
     */
    public HttpTraceData traceData;
    /**
     * Shared pool of idle listeners: processData adds at the head and obtain takes from the tail,
     * so the longest-idle instance is reused first.
     */
    public static final ConcurrentLinkedDeque<HttpMonitorEventListener> CACHE =  new ConcurrentLinkedDeque<>();

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy,
                           @Nullable Protocol protocol) {
        if (traceData != null) {
            traceData.endTCP();
        }
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        super.connectionAcquired(call, connection);
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        if (NetWorkPlugin.getInstance().isPluginStarted()) {
            // TraceDataProcess uses the same hash-code string key to find this trace again.
            traceData = MonitorHttp.startRequest(call.hashCode() + "");
            traceData.startCall(call.request());
        }
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        processData(call);
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        if (traceData != null) {
            traceData.setError(ioe.toString());
        }
        processData(call);
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        super.dnsStart(call, domainName);
        if (traceData != null) {
            traceData.startDns();
        }
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> inetAddressList) {
        if (traceData != null) {
            traceData.endDns();
        }
        super.dnsEnd(call, domainName, inetAddressList);
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        super.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        if (traceData != null) {
            traceData.setResponseBodySize(byteCount);
        }
    }

    @Override
    public void responseHeadersStart(@NonNull Call call) {
        super.responseHeadersStart(call);
        if (traceData != null) {
            // Time to first byte is measured from requestHeadersStart up to this callback.
            traceData.endTTFB();
        }
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        super.responseHeadersEnd(call, response);
        if (traceData != null) {
            traceData.addResponse(response);
        }
    }

    @Override
    public void requestBodyStart(@NonNull Call call) {
        super.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        if (traceData != null) {
            // The body size is stored as a request parameter named "size", e.g. 512 for a 512-byte
            // body.
            traceData.addRequestParam("size", byteCount);
        }
    }

    @Override
    public void requestHeadersStart(@NonNull Call call) {
        super.requestHeadersStart(call);
        if (traceData != null) {
            traceData.startTTFB();
        }
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        super.requestHeadersEnd(call, request);
        if (traceData != null) {
            traceData.addRequest(request);
        }
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        if (traceData != null) {
            traceData.startTCP();
        }
    }

    @Override
    public void secureConnectStart(@NonNull Call call) {
        super.secureConnectStart(call);
        if (traceData != null) {
            traceData.startSSL();
        }
    }

    @Override
    public void secureConnectEnd(@NonNull Call call, @Nullable Handshake handshake) {
        if (traceData != null) {
            traceData.endSSL();
        }
        super.secureConnectEnd(call, handshake);
    }


    /**
     * Reached from both callEnd and callFailed; when no trace was started, the call does nothing
     * and the listener is not pooled.
     */
    public void processData(Call call) {
        if (traceData != null) {
            MonitorHttp.endRequest(traceData, call.hashCode() + "");
            // The check runs before adding, so the pool can grow to MAX_SIZE + 1, which is 11
            // entries; beyond that this instance is simply not pooled.
            if (CACHE.size() > MAX_SIZE){
                return;
            }
            // Cleared before pooling so that a reused instance cannot write into the previous
            // call's trace.
            traceData = null;
            CACHE.addFirst(this);
        }
    }


    public static final int MAX_SIZE = 10;

    public static int getCacheSize(){
        return CACHE.size();
    }

    /**
     * Returns a pooled listener when one exists, else a new one; a pooled instance carries no
     * trace until its next callStart.
     */
    public static EventListener obtain(){
        EventListener eventListener = CACHE.pollLast();
        return eventListener != null ? eventListener : new HttpMonitorEventListener();
    }
}
