/*
 * Callback receiving one JSONObject, registered through AppLog.addJsonCallback.
 */
package app.log;

import org.json.JSONObject;

public interface JsonCallback {
    void onJson(JSONObject headerJson);
}
