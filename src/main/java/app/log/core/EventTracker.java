package app.log.core;

import com.drarezo.log.MLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The analytics events of the app (logins, button taps, module downloads). The Rangers data
 * finder SDK they were sent to is not part of this build, so each event is written to the app's
 * log with the user id and the header fields set before it.
 */
public final class EventTracker {

    private static volatile String userId;
    private static final JSONObject header = new JSONObject();

    private EventTracker() {
    }

    public static void setUserId(String uid) {
        userId = uid;
    }

    public static String getUserId() {
        return userId;
    }

    /** Adds the given fields to the header every later event carries. */
    public static void setHeaderInfo(JSONObject info) {
        if (info == null) {
            return;
        }
        synchronized (header) {
            Iterator<String> keys = info.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    header.put(key, info.opt(key));
                } catch (JSONException ignored) {
                    // keys of a JSONObject are never null
                }
            }
        }
    }

    public static void trackEvent(String event, JSONObject params) {
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("user_unique_id", userId == null ? JSONObject.NULL : userId);
            synchronized (header) {
                record.put("header", new JSONObject(header.toString()));
            }
            record.put("params", params == null ? new JSONObject() : params);
        } catch (JSONException e) {
            MLog.e(e);
            return;
        }
        MLog.i("event " + record);
    }
}
