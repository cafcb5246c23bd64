/*
 * Request type that carries a JsonWrapper body and, when a response holds a token error code,
 * refreshes the access token and resends itself. The refresh runs in one of two places:
 * getResponse does it when a caller reads the response, and HttpResponseCallback does it on the
 * callback path. HttpResponseCallback reads getRawResponse, so the two refreshes do not stack.
 * Every send path calls notifyListener before the base send. The static helpers let
 * HttpResponseCallback read and set the per-request tokenRefreshed flag and configuration, and
 * publish each exchange as an SDK event.
 */
package com.branoro.iot.msmart.http.request;

import android.os.Bundle;

import com.branoro.iot.msmart.MSClientContext;
import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.MSInterface;
import com.branoro.iot.msmart.MSTokenRefresh;
import com.branoro.iot.msmart.common.BleManager.BleCommands;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.HttpConnection;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.http.ResponseCallback;
import com.branoro.iot.msmart.common.http.ResponseParser;
import com.branoro.iot.msmart.common.utils.SdkLogger;
import com.branoro.iot.msmart.event.MSEvent;
import com.branoro.iot.msmart.event.MSEventCenter;
import com.branoro.iot.msmart.network.HttpRequestConfig;
import com.branoro.iot.msmart.network.JsonWrapper;
import com.branoro.iot.msmart.ssl.SslConfig;
import com.branoro.iot.msmart.http.request.config.SslRequestConfigFactory;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class TokenRefreshRequest extends BaseRequest2
{
    /**
     * Written into the request stream by getBodyStream and appended by toString; when it is null,
     * neither adds a body.
     */
    public JsonWrapper body;
    /**
     * Supplies the token error codes checked in getResponse and HttpResponseCallback; it is set in
     * the constructor and replaceable through setHandler.
     */
    public HttpRequestConfig handler;
    public int retryCount = 0;
    /**
     * Set once HttpResponseCallback's global handler accepts a business error for this request, so
     * the handler is not consulted again for it.
     */
    public boolean tokenRefreshed = false;

    public BleCommands listener;

    public TokenRefreshRequest(String moduleName, ResponseParser<?> parser, BleCommands listener)
    {
        super(moduleName, parser);
        this.listener = listener;

        // The SslRequestConfigFactory configuration is the default, replaced by SslConfig unless
        // the SDK runs in no-proxy mode.
        setHandler(SslRequestConfigFactory.getInstance());

        MSInterface sdkInterface = MSInterface.getInstance();

        if (!sdkInterface.isNoProxy())
        {
            setHandler(SslConfig.getInstance());
        }
    }


    private void setListener(BleCommands listener)
    {
        this.listener = listener;
    }

    public final TokenRefreshRequest sendWithCallback(ExecutorService executor, MSDataCallback<MideaResponseBody> cb)
    {
        // Forces POST, so that getResponse resends through this method after a token refresh.
        method = HttpConnection.HttpMethod.POST;

        notifyListener();

        if (cb != null)
        {
            // HttpResponseCallback receives this request so it can report the exchange and refresh
            // the token for it.
            super.send(null, new HttpResponseCallback(this, cb));
        }
        else
        {
            super.send(null, null);
        }

        return this;
    }


    private TokenRefreshRequest sendAsyncWithCallback(ExecutorService executor, MSDataCallback<MideaResponseBody> cb)
    {
        notifyListener();

        super.sendAsync(null, null);

        return this;
    }

    private TokenRefreshRequest sendWithListener(ExecutorService executor, ResponseCallback cb)
    {
        notifyListener();

        super.send(executor, cb);

        return this;
    }


    private TokenRefreshRequest sendAsyncWithListener(ExecutorService executor, ResponseCallback cb)
    {
        notifyListener();

        super.sendAsync(executor, cb);

        return this;
    }




    private void notifyListener()
    {
        if (listener != null)
        {
            listener.processEvent(this);
        }
    }

    @Override
    public final BaseRequest2 send(ExecutorService executor, ResponseCallback cb)
    {
        // Because every send notifies first, a resend after a token refresh notifies the listener
        // again.
        notifyListener();

        super.send(executor, cb);

        return this;
    }




    @Override
    public final BaseRequest2 sendAsync(ExecutorService executor, ResponseCallback cb)
    {
        notifyListener();

        super.sendAsync(executor, cb);

        return this;
    }


    @Override
    public final String toString()
    {
        // Builds an HTTP-like dump, for example "POST  <url>   1.0", then one "name:value" line
        // per header, a blank line and the body, all separated by CRLF.
        StringBuilder builder = new StringBuilder();
        String methodName = this.getMethodName();
        builder.append("\r\n").append(methodName).append("  ").append(getUrl()).append("   1.0").append("\r\n");
        for (String key : getHeaders().getHeaders().keySet())
        {
            builder.append(key).append(":").append(getHeaders().getHeader(key)).append("\r\n");
        }

        builder.append("\r\n");
        if (body != null)
        {
            builder.append(body.toString()).append("\r\n");
        }

        return builder.toString();
    }

    @Override
    public final void logRequest()
    {
        // The hashCode tag pairs each request log line with its response line from logResponse.
        SdkLogger.logInfo("Request" + "(" + hashCode() + ")" + ":" + this.toString());
    }

    @Override
    public final void logResponse(HttpResponse response)
    {
        String uri = getUrl();

        SdkLogger.logInfo("Response for (" + hashCode() + ")" + uri + ": " + response.toString());
    }


    public final void setBody(JsonWrapper body)
    {
        this.body = body;
    }
    public final JsonWrapper getBody()
    {
        return body;
    }




    public final void setHandler(HttpRequestConfig handler)
    {
        this.handler = handler;
    }

    public final HttpRequestConfig getHandler()
    {
        return handler;
    }


    /**
     * Returns the stored response without the token check; HttpResponseCallback uses it so that
     * its own refresh is not followed by another one here.
     */
    public final HttpResponse getRawResponse()
    {
        return super.getResponse();
    }



    @Override
    public final HttpResponse getResponse()
    {
        HttpResponse response;

        // Reads through super.getResponse both here and after a resend, so this override never
        // recurses: a retried body that still holds a token code is returned as it is.
        response = super.getResponse();

        if (response != null)
        {
            // Only a 200 response with a non-null Midea body is checked; every other response
            // passes through untouched.
            if (response.getStatusCode() == 200)
            {
                SdkLogger.logDebug("The http response 2:" + response.toString());

                MideaResponseBody mideaResponseBody = (MideaResponseBody) response.getBody();
                if (mideaResponseBody != null)
                {
                    int code = mideaResponseBody.getCode();

                    // Token error codes: refresh the token and resend the request
                    if (handler.getTokenCodes().contains(code))
                    {
                        try
                        {

                            MSTokenRefresh tokenRefresher = MSClientContext.getInstance().getTokenRefresher();
                            // A null refresher, a false refresh result or any exception leaves the
                            // first response as the result.
                            if (tokenRefresher != null && tokenRefresher.refreshToken())
                            {
                                getHeaders().setHeader("accessToken", MSClientContext.getInstance().getToken());
                                prepareRetry();
                                // POST resends go through sendWithCallback(null, null); GET
                                // resends go through a synchronous send. Other methods are not
                                // resent, and the original response is kept.
                                if (method == HttpConnection.HttpMethod.POST)
                                {
                                    sendWithCallback(null, null);

                                    response = super.getResponse();
                                }

                                if (method == HttpConnection.HttpMethod.GET)
                                {
                                    notifyListener();

                                    super.send(null, null);

                                    response = super.getResponse();
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }

        return response;
    }


    @Override
    public final InputStream getBodyStream() throws FileNotFoundException
    {
        // Replaces bodyStream only when the body serializes to non-empty text, encoded with the
        // platform default charset; otherwise the base class's stream is returned unchanged.
        if (body != null)
        {
            String content = body.toString();

            if (content != null && content.length() > 0)
            {
                bodyStream = new ByteArrayInputStream(content.getBytes());
            }
        }

        return super.getBodyStream();
    }


    public static boolean isTokenRefreshed(TokenRefreshRequest request)
    {
        return request.tokenRefreshed;
    }

    /**
     * Stores true and returns it.
     */
    public static boolean markTokenRefreshed(TokenRefreshRequest request, boolean flag)
    {
        return request.tokenRefreshed = true;
    }

    public static HttpRequestConfig handlerOf(TokenRefreshRequest request)
    {
        return request.handler;
    }

    /**
     * Packs both sides of an exchange into a Bundle and publishes it through MSEventCenter as
     * MSEvent 1004. The header maps are serialized as JSON objects, and reqBody must be non-null
     * because toString is called on it.
     */
    public static void dispatchHttpEvent(TokenRefreshRequest request, String uri, Map reqHeaders, JSONObject reqBody, long reqSystemTime,
                                          String method, String rspBody, Map rspHeaders, int code, String msg, long reqEnterQueueTime) {
        Bundle extras = new Bundle();
        extras.putString("url", uri);
        extras.putString("reqHeader", new JSONObject(reqHeaders).toString());
        extras.putString("reqBody", reqBody.toString());
        extras.putLong("reqTime", reqSystemTime);
        extras.putString("method", method);
        extras.putString("rspBody", rspBody);
        extras.putString("rspHeader", new JSONObject(rspHeaders).toString());
        extras.putInt("httpCode", code);
        extras.putString("httpMsg", msg);
        extras.putLong("timeCost", reqEnterQueueTime);

        MSEvent event = new MSEvent(1004, "http message", extras);

        MSEventCenter.getInstance().dispatchSDKEvent(event);

    }

    /**
     * Builds the same Bundle and event as dispatchHttpEvent, but takes typed header maps and no
     * request argument.
     */
    public static void reportHttpMessage(String uri, Map<String, String> reqHeaders, JSONObject reqBody, long reqSystemTime,
                                          String method, String rspBody, Map<String, String> rspHeaders, int code, String msg, long reqEnterQueueTime) {
        Bundle extras = new Bundle();
        extras.putString("url", uri);
        extras.putString("reqHeader", new JSONObject(reqHeaders).toString());
        extras.putString("reqBody", reqBody.toString());
        extras.putLong("reqTime", reqSystemTime);
        extras.putString("method", method);
        extras.putString("rspBody", rspBody);
        extras.putString("rspHeader", new JSONObject(rspHeaders).toString());
        extras.putInt("httpCode", code);
        extras.putString("httpMsg", msg);
        extras.putLong("timeCost", reqEnterQueueTime);

        MSEvent event = new MSEvent(1004, "http message", extras);

        MSEventCenter.getInstance().dispatchSDKEvent(event);

    }
}
