/*
 * Holder of a session ID, payload, flags and a nested Batch; version defaults to "1.0".
 */
package com.branoro.iot.msmart.controlproxy.model;

public class Envelope {
    public String sessionId;
    public String version = "1.0";
    public String payload;
    public int flags = 0;
    public Batch batch;
}
