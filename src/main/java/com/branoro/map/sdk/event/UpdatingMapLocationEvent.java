package com.branoro.map.sdk.event;

/** A new location while a page follows the user's position; the JSON goes to the page's script. */
public class UpdatingMapLocationEvent {
    private final String jsonObject;

    public UpdatingMapLocationEvent(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getJsonObject() { return jsonObject; }
}
