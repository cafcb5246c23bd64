package com.branoro.web.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * A user action in another screen that web pages listening in other processes are told of.
 */
public class ActionEvent extends AidlBroadcastEvent {

    public ActionEvent() {
    }

    /** Rebuilt from a binder call: it carries only eventProcess. */
    protected ActionEvent(Parcel in) {
        super(in);
    }

    public static final Creator<ActionEvent> CREATOR = new Creator<ActionEvent>() {
        @Override
        public ActionEvent createFromParcel(Parcel in) {
            return new ActionEvent(in);
        }

        @Override
        public ActionEvent[] newArray(int size) {
            return new ActionEvent[size];
        }
    };
}
