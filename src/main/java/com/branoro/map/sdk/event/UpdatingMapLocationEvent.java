package com.branoro.map.sdk.event;

import android.os.Parcel;

/** A new location while a page follows the user's position; the JSON goes to the page's script. */
public class UpdatingMapLocationEvent extends AidlBroadcastEvent {
    private final String jsonObject;

    public UpdatingMapLocationEvent(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getJsonObject() { return jsonObject; }

    /** Rebuilt from a binder call: eventProcess first, then this event's own fields. */
    protected UpdatingMapLocationEvent(Parcel in) {
        super(in);
        this.jsonObject = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(jsonObject);
    }

    public static final Creator<UpdatingMapLocationEvent> CREATOR = new Creator<UpdatingMapLocationEvent>() {
        @Override
        public UpdatingMapLocationEvent createFromParcel(Parcel in) {
            return new UpdatingMapLocationEvent(in);
        }

        @Override
        public UpdatingMapLocationEvent[] newArray(int size) {
            return new UpdatingMapLocationEvent[size];
        }
    };
}
