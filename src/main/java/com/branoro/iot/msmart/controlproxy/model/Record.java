/*
 * Plain holder of a timestamp and a count, with flags defaulting to 0.
 */
package com.branoro.iot.msmart.controlproxy.model;

public final class Record {
    public long timestamp;
    public int count;
    public int flags = 0;
}
