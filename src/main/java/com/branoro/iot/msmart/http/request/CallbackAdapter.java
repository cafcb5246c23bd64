/*
 * Adapts a raw HTTP response to an MSDataCallback for ProxiedRequest's synchronous send path,
 * splitting on status 200 versus everything else.
 */
package com.branoro.iot.msmart.http.request;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.common.http.BaseRequest2;
import com.branoro.iot.msmart.common.http.HttpResponse;
import com.branoro.iot.msmart.common.http.ResponseCallback;
import com.branoro.iot.msmart.entity.MSErrorMessage;
import com.branoro.iot.msmart.http.response.MideaResponseBody;

public final class CallbackAdapter implements ResponseCallback
{
    public ProxiedRequest request;
    public MSDataCallback dataCallback;

    public CallbackAdapter(ProxiedRequest request, MSDataCallback cb)
    {
        this.request = request;
        this.dataCallback = cb;
    }

    @Override
    public final void onResponse(BaseRequest2 request, HttpResponse response)
    {
        if (response.getStatusCode() == 200)
        {
            // Expects the parser to have produced a MideaResponseBody for a 200 response, since
            // the cast requires one.
            dataCallback.onComplete((MideaResponseBody) response.getBody());
        }
        else
        {
            // A 500 response, for example, becomes an MSErrorMessage with code 500, its status
            // text and its body.
            dataCallback.onError(new MSErrorMessage(response.getStatusCode(), response.getStatusMessage(), response.getBody()));
        }
    }
}
