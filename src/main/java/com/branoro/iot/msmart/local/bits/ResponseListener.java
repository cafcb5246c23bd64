/*
 * Callback that receives the outcome, success or mapped error, of a submitted request.
 */
package com.branoro.iot.msmart.local.bits;

/**
 * 结果监听
 */
public abstract class ResponseListener {

    public abstract void onResponse(TransportResult result);

}
