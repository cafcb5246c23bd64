package com.branoro.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * Open web pages reload (for example after a share changed what they show); crosses processes.
 */
public class RefreshWebEvent extends AidlBroadcastEvent {

    public RefreshWebEvent() {
    }

    /** Rebuilt from a binder call: it carries only eventProcess. */
    protected RefreshWebEvent(Parcel in) {
        super(in);
    }

    public static final Creator<RefreshWebEvent> CREATOR = new Creator<RefreshWebEvent>() {
        @Override
        public RefreshWebEvent createFromParcel(Parcel in) {
            return new RefreshWebEvent(in);
        }

        @Override
        public RefreshWebEvent[] newArray(int size) {
            return new RefreshWebEvent[size];
        }
    };
}
