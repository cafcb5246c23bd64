package com.branoro.commonui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posted when a finance or identity check (the face liveness screen) has finished; handleResult
 * turns that screen's result into the JSON its callers read.
 */
public class FinanceEvent {

    /**
     * The extras of the result intent as one JSON object, e.g. {"isSuccess":true,"imgUrl":"..."};
     * an intent without extras gives "{}".
     */
    public static String handleResult(Context context, Intent data, int returnType) {
        JSONObject json = new JSONObject();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException ignored) {
                }
            }
        }
        return json.toString();
    }
}
