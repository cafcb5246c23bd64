/*
 * Delivers a LegacyProxiedRequest response to an MSDataCallback, choosing between onComplete and
 * onError from the status code and the body's runtime type.
 */
package com.branoro.iot.msmart.http.request;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.http.ResponseCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

/**
 * Integer.MIN_VALUE is treated as success along with 200 only when the body is a Midea
 * body.
 */
public final class LegacyResponseCallback implements ResponseCallback
{
    public LegacyProxiedRequest request;
    public MSDataCallback dataCallback;

    public LegacyResponseCallback(LegacyProxiedRequest request, MSDataCallback cb)
    {
        this.request = request;
        this.dataCallback = cb;
    }

    @Override
    public final void onResponse(BaseRequest2 request, HttpResponse response)
    {
        // Worked cases: status 200 with any body goes to onComplete through the cast.
        // Integer.MIN_VALUE with a RawResponseBody, or any other status such as 500, goes to
        // onError with status, text and body.
        if (response.getStatusCode() == 200
        	|| (response.getStatusCode() == Integer.MIN_VALUE
        		&& response.getBody() instanceof MideaResponseBody)
        		)
        {
        	dataCallback.onComplete((MideaResponseBody) response.getBody());
        }
        else
        {
        	
            dataCallback.onError(new MSErrorMessage(response.getStatusCode(), response.getStatusMessage(), response.getBody()));
        }
    }
}
