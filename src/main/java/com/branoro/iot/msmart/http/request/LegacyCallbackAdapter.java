/*
 * Maps a LegacyProxiedRequest response onto an MSDataCallback; LegacyProxiedRequest's
 * async-callback helper is the one that creates it.
 */
package com.branoro.iot.msmart.http.request;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.http.ResponseCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

public final class LegacyCallbackAdapter implements ResponseCallback
{
    public LegacyProxiedRequest request;
    public MSDataCallback dataCallback;

    public LegacyCallbackAdapter(LegacyProxiedRequest request, MSDataCallback cb)
    {
        this.request = request;
        this.dataCallback = cb;
    }

    @Override
    public final void onResponse(BaseRequest2 request, HttpResponse response)
    {
        if (response.getStatusCode() == 200)
        {
            // Only status 200 counts as success, so unlike LegacyResponseCallback an
            // Integer.MIN_VALUE status always goes to onError.
            dataCallback.onComplete((MideaResponseBody) response.getBody());
        }
        else
        {
            // The error keeps the status code, status text and body exactly as received.
            dataCallback.onError(new MSErrorMessage(response.getStatusCode(), response.getStatusMessage(), response.getBody()));
        }
    }
}
