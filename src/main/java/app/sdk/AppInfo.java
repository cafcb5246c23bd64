/*
 * Keeps the app's identity settings in static fields shared by the whole process: id, secret, key,
 * version and two deprecated legacy values. Each value is set through its setter, or by writing
 * the public field, and is read back unchanged through its getter. Nothing validates these values,
 * and each getter returns null until its setter has run.
 */
package app.sdk;

public class AppInfo {

    public static String getAppId() {
        return appId;
    }

    public static String appId;

    public static String getAppSecret() {
        return appSecret;
    }

    public static String appSecret;

    public static String getAppKey() {
        return appKey;
    }

    public static String appKey;

    public static String getAppVersion() {
        return appVersion;
    }

    public static String appVersion;

    @Deprecated
    public static String getLegacyToken() {
        return legacyToken;
    }

    @Deprecated
    public static String getLegacyKey() {
        return legacyKey;
    }

    @Deprecated
    public static String legacyToken;

    @Deprecated
    public static String legacyKey;

    public static void setAppId(String appId) {
        AppInfo.appId = appId;
    }

    public static void setAppSecret(String appSecret) {
        AppInfo.appSecret = appSecret;
    }

    public static void setAppKey(String appKey) {
        AppInfo.appKey = appKey;
    }

    public static void setAppVersion(String appVersion) {
        AppInfo.appVersion = appVersion;
    }

    @Deprecated
    public static void setLegacyToken(String legacyToken) {
        AppInfo.legacyToken = legacyToken;
    }

    @Deprecated
    public static void setLegacyKey(String legacyKey) {
        AppInfo.legacyKey = legacyKey;
    }
}
