/*
 * Callback with two forms: an event name with optional JSON data, or detailed fields; registered
 * through AppLog.addEventSink.
 */
package app.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventSink {
    void onEvent(@NonNull String event, @Nullable JSONObject data);

    void onEventDetailed(@NonNull String nick, @NonNull String className, String label, long duration, long extraVal, String tag);

}
