/*
 * Config holder whose entries pair a timestamp with an integer Range; both bounds default to 0,
 * and version defaults to "1.0".
 */
package com.branoro.iot.msmart.controlproxy.model;

import java.util.List;

public final class DeviceConfig {
    public List<Slot> entries;
    public String signature;
    public String deviceId;
    public String version = "1.0";
    public int status = 0;

    public static final class Slot {
        public long timestamp;
        public Range range;
    }

    public static final class Range {
        public int min = 0;
        public int max = 0;
    }
}
