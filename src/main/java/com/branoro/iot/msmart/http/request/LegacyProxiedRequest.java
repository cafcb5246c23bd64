/*
 * Request type built on ErrorReporter that chooses its HTTP configuration at construction and
 * sends through the inherited machinery. Its private helpers either wrap an MSDataCallback in
 * LegacyResponseCallback or LegacyCallbackAdapter, or pass a ResponseCallback through unchanged.
 * Each send method returns the request itself.
 */
package com.branoro.iot.msmart.http.request;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.common.BleManager.BleCommands;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.ResponseCallback;
import com.branoro.iot.msmart.common.http.ResponseParser;
import com.branoro.iot.msmart.common.http.params.ErrorReporter;
import com.branoro.iot.msmart.network.HttpRequestConfig;
import com.branoro.iot.msmart.ssl.SslConfig;
import com.branoro.iot.msmart.http.request.config.SslRequestConfigFactory;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.util.concurrent.ExecutorService;

public final class LegacyProxiedRequest extends ErrorReporter
{
    /**
     * Connection configuration, left non-final so that setHandler can replace it after
     * construction.
     */
    public HttpRequestConfig handler;
    public final BleCommands listener;

    public LegacyProxiedRequest(String hostName, String localAddress, ResponseParser<?> parser, BleCommands listener)
    {
        super(hostName, localAddress, parser);
        this.listener = listener;

        // The factory configuration is the default. It is replaced by the SslConfig singleton
        // unless the SDK runs in no-proxy mode, so the last setHandler call wins.
        setHandler(SslRequestConfigFactory.getInstance());

        MSInterface sdkInterface = MSInterface.getInstance();

        if (!sdkInterface.isNoProxy())
        {
            setHandler(SslConfig.getInstance());
        }
    }

    private void reset()
    {
    }

    private HttpRequestConfig getHandler()
    {
        return handler;
    }


    private LegacyProxiedRequest sendWithCallback(ExecutorService executor, MSDataCallback<MideaResponseBody> cb)
    {
        if (cb != null)
        {
            // LegacyResponseCallback also treats an Integer.MIN_VALUE status with a Midea body as
            // success; a null cb still sends, with a null callback.
            super.send(executor, new LegacyResponseCallback(this, cb));
        }
        else
        {
            super.send(executor, null);
        }

        return this;
    }

    private LegacyProxiedRequest sendWithListener(ExecutorService executor, ResponseCallback cb)
    {
        super.send(executor, cb);
        return this;
    }

    private LegacyProxiedRequest sendAsyncWithListener(ExecutorService executor, ResponseCallback cb)
    {
        super.sendAsync(executor, cb);
        return this;
    }

    private LegacyProxiedRequest sendAsyncWithCallback(ExecutorService executor, MSDataCallback<MideaResponseBody> cb)
    {
        if (cb != null)
        {
            // Wraps the callback in LegacyCallbackAdapter, which accepts only 200, and hands it to
            // super.send.
            super.send(executor, new LegacyCallbackAdapter(this, cb));
        }
        else
        {
            super.send(executor, null);
        }

        return this;
    }




    /**
     * Overridden only to return this for chaining, after the inherited send with the given
     * executor and callback.
     */
    @Override
    public final BaseRequest2 send(ExecutorService executor, ResponseCallback cb)
    {
        super.send(executor, cb);
        return this;
    }


    /**
     * Delegates unchanged to the inherited asynchronous send, then returns this.
     */
    @Override
    public final BaseRequest2 sendAsync(ExecutorService executor, ResponseCallback cb)
    {
        super.sendAsync(executor, cb);

        return this;
    }


    public final void setHandler(HttpRequestConfig handler)
    {
        this.handler = handler;
    }

}
