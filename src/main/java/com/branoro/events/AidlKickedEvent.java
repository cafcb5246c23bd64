package com.branoro.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The user was signed out by another device; open web pages in every process close.
 */
public class AidlKickedEvent extends AidlBroadcastEvent {

    public AidlKickedEvent() {
    }

    /** Rebuilt from a binder call: it carries only eventProcess. */
    protected AidlKickedEvent(Parcel in) {
        super(in);
    }

    public static final Creator<AidlKickedEvent> CREATOR = new Creator<AidlKickedEvent>() {
        @Override
        public AidlKickedEvent createFromParcel(Parcel in) {
            return new AidlKickedEvent(in);
        }

        @Override
        public AidlKickedEvent[] newArray(int size) {
            return new AidlKickedEvent[size];
        }
    };
}
