/*
 * Send notifications registered through AppLog.addSendCallback: a status flag with the event as
 * JSON or as separate fields, error and pairing notices, and a header result.
 */
package app.log;

import org.json.JSONObject;

public interface SendCallback {
    void onEventSent(boolean status, JSONObject event);

    void onEventSentDetailed(boolean status, String event, String nick, String className, String label, String extra, String category);

    void onEventError(String event, String nick, String className);

    void onEventPair(String event, String nick);

    void onHeaderReceived(boolean status, JSONObject header);
}
