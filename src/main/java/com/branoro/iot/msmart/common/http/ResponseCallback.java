package com.branoro.iot.msmart.common.http;

/**
 * Receives the finished response together with the request that produced it, so one callback can
 * serve several requests.
 */
public interface ResponseCallback {

    /**
     * Return HTTP response of the request to caller.
     */
    void onResponse(BaseRequest2 request, HttpResponse response);
}
