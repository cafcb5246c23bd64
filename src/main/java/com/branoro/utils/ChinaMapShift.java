package com.branoro.utils;

/**
 * Coordinate shifts between China's map systems: bd_encrypt turns a GCJ-02 point (AMap, system
 * maps in China) into BD-09 (Baidu maps), by Baidu's published transform.
 */
public final class ChinaMapShift {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private ChinaMapShift() {
    }

    /** A point; lat and lng in degrees. */
    public static final class Location {
        public final double lat;
        public final double lng;

        public Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static Location bd_encrypt(Location gcj) {
        double x = gcj.lng;
        double y = gcj.lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new Location(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
