/*
 * Maps a TokenRefreshRequest response straight onto an MSDataCallback, with no token refresh,
 * global error handler or event reporting.
 */
package com.branoro.iot.msmart.http.request;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.http.ResponseCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

public final class HttpRequestCallback implements ResponseCallback
{
    public TokenRefreshRequest request;
    public MSDataCallback dataCallback;

    public HttpRequestCallback(TokenRefreshRequest request, MSDataCallback dataCallback)
    {
        this.request = request;
        this.dataCallback = dataCallback;
    }

    @Override
    public final void onResponse(BaseRequest2 request, HttpResponse m)
    {
        if (m.getStatusCode() == 200)
        {
            // Only 200 counts as success here, and the body must be a MideaResponseBody for the
            // cast to succeed.
            dataCallback.onComplete((MideaResponseBody) m.getBody());
        }
        else
        {
            // Every other status, including negative ones, reaches onError with its status text
            // and body.
            dataCallback.onError(new MSErrorMessage(m.getStatusCode(), m.getStatusMessage(), m.getBody()));
        }
    }
}
