package com.branoro.iot.msmart.config3;

import com.branoro.iot.msmart.MSDataCallback;
import com.branoro.iot.msmart.entity.MSErrorInfo;

import java.util.Map;

/**
 * Result of a device configuration: each step as it is reached, the signal strength while it
 * runs, the error report of a failed configuration, then the configured device or the error.
 */
public abstract class MSProgressCallback<T, S> implements MSDataCallback<T> {

    public abstract void onProgressUpdate(S step);

    public void onRssiChange(int rssi) {
    }

    public void onLastErrorReport(String deviceSn, String source, MSErrorInfo errorInfo, Map<String, Object> extras) {
    }
}
