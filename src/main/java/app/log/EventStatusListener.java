/*
 * Callbacks keyed by database id and table for event creation, saving and failure.
 */
package app.log;

import org.json.JSONObject;

public interface EventStatusListener {
    void onEventCreated(long dbId, String dbTable);

    void onEventSaved(long dbId, String dbTable, JSONObject event);

    void onEventFailed(long dbId, String dbTable, JSONObject event);
}
