/*
 * Holds session values as process-wide statics with plain getters and setters. Each field is null
 * until its setter runs or it is assigned directly, and the public fields and the setters share
 * the same storage.
 */
package com.branoro.web;

public class Wrap {
    public static String sessionToken;
    public static String userId;
    public static String deviceId;
    public static String appKey;
    /**
     * The old token and device id are stored apart from the current ones, and nothing here copies
     * one into the other.
     */
    @Deprecated
    public static String oldSessionToken;
    @Deprecated
    public static String oldDeviceId;

    public static String getSessionToken() {
        return sessionToken;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getAppKey() {
        return appKey;
    }

    @Deprecated
    public static String getOldSessionToken() {
        return oldSessionToken;
    }

    @Deprecated
    public static String getOldDeviceId() {
        return oldDeviceId;
    }

    public static void setSessionToken(String token) {
        sessionToken = token;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    @Deprecated
    public static void setOldSessionToken(String token) {
        oldSessionToken = token;
    }

    @Deprecated
    public static void setOldDeviceId(String id) {
        oldDeviceId = id;
    }
}
