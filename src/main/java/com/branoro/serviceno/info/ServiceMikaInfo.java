package com.branoro.serviceno.info;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/** A Mika assistant answer carried by a push (its msgMika JSON). */
public class ServiceMikaInfo {

    /** The row layout the answer is shown with, as the assistant sends it. */
    public int viewType;

    /** The answer as sent. */
    public JsonObject data;

    public int getViewType() {
        return viewType;
    }

    /** The answer for the screens, read with org.json; null when there is none. */
    public JSONObject getAnswerData() {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
