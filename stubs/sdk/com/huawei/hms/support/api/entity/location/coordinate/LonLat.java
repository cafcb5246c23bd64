// Stand-in for the HMS location kit's coordinate (com.huawei.hms.support.api.entity.location.coordinate), which no registry serves.
package com.huawei.hms.support.api.entity.location.coordinate;

public class LonLat {
    private final double latitude;
    private final double longitude;

    public LonLat(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
