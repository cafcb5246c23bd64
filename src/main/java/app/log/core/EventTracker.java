package app.log.core;

import app.log.AppLog;

import org.json.JSONObject;

/**
 * The analytics events of the app (logins, button taps, module downloads), through the AppLog
 * facade of the Rangers data finder SDK: the user id and header fields set here go with every
 * later event.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void setUserId(String uid) {
        AppLog.setAccountId(uid);
    }

    public static String getUserId() {
        return AppLog.getUserUniqueId();
    }

    /** Adds the given fields to the header every later event carries. */
    public static void setHeaderInfo(JSONObject info) {
        AppLog.setCustomHeader(info);
    }

    public static void trackEvent(String event, JSONObject params) {
        AppLog.trackEventJson(event, params);
    }
}
