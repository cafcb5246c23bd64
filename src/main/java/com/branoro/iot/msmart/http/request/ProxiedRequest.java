/*
 * POST request type that chooses its HTTP configuration when built and hands itself to an optional
 * BleCommands listener before every send. The public send and sendAsync, and each private helper,
 * call notifyListener and then the PostRequest send, so the listener sees the request before
 * dispatch. The callback helpers wrap an MSDataCallback in CallbackAdapter for synchronous sends
 * or AsyncCallbackAdapter for asynchronous ones. The logging overrides route request and response
 * text through SdkLogger.
 */
package com.branoro.iot.msmart.http.request;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.BleManager.BleCommands;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.http.ResponseCallback;
import com.branoro.iot.msmart.common.http.ResponseParser;
import com.branoro.iot.msmart.common.http.params.PostRequest;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.network.HttpRequestConfig;
import com.branoro.iot.msmart.ssl.SslConfig;
import com.branoro.iot.msmart.http.request.config.SslRequestConfigFactory;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.util.concurrent.ExecutorService;

public final class ProxiedRequest extends PostRequest
{
    public HttpRequestConfig handler;
    public final BleCommands listener;

    public ProxiedRequest(String moduleName, ResponseParser<?> parser, BleCommands listener)
    {
        super(moduleName, parser);
        this.listener = listener;

        // The factory configuration is the default; the SslConfig singleton replaces it whenever
        // the SDK is not in no-proxy mode.
        setHandler(SslRequestConfigFactory.getInstance());

        MSInterface sdkInterface = MSInterface.getInstance();

        if (!sdkInterface.isNoProxy())
        {
            setHandler(SslConfig.getInstance());
        }
    }


    private ProxiedRequest sendWithCallback(ExecutorService executor, MSDataCallback<MideaResponseBody> cb)
    {
        notifyListener();

        if (cb != null)
        {
            // The helpers call super.send rather than this.send, which would notify the listener a
            // second time.
            super.send(executor, new CallbackAdapter(this, cb));
        }
        else
        {
            super.send(executor, null);
        }

        return this;
    }


    private ProxiedRequest sendAsyncWithCallback(ExecutorService executor, MSDataCallback<MideaResponseBody> cb)
    {
        notifyListener();

        if (cb != null)
        {
            // The asynchronous path uses AsyncCallbackAdapter, which applies the same 200-only
            // success rule as CallbackAdapter.
            super.sendAsync(executor, new AsyncCallbackAdapter(this, cb));
        }
        else
        {
            super.sendAsync(executor, null);
        }

        return this;
    }

    private ProxiedRequest sendWithListener(ExecutorService executor, ResponseCallback cb)
    {
        notifyListener();

        super.send(executor, cb);

        return this;
    }


    private ProxiedRequest sendAsyncWithListener(ExecutorService executor, ResponseCallback cb)
    {
        notifyListener();

        super.sendAsync(executor, cb);

        return this;
    }




    private void notifyListener()
    {
        // A null listener is allowed, and sends then proceed without any notification.
        if (listener != null)
        {
            listener.processEvent(this);
        }
    }

    @Override
    public final BaseRequest2 send(ExecutorService executor, ResponseCallback cb)
    {
        notifyListener();

        super.send(executor, cb);

        return this;

    }

    @Override
    public final BaseRequest2 sendAsync(ExecutorService executor, ResponseCallback callback)
    {
        notifyListener();

        super.sendAsync(executor, callback);

        return this;
    }


    public final void setHandler(HttpRequestConfig handler)
    {
        this.handler = handler;
    }

    public final HttpRequestConfig getHandler()
    {
        return handler;
    }

    @Override
    public final void logRequest()
    {
        // The request text comes from toString, which this class does not override.
        SdkLogger.logInfo("Request: " + this.toString());
    }

    @Override
    public final void logResponse(HttpResponse response)
    {
        String uri = getUrl();

        // Prefixes the response text with the URL read at logging time, giving "Response for
        // <url>: <response>".
        SdkLogger.logInfo("Response for " + uri + ": " + response.toString());
    }
}
