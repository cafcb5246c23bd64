package com.branoro.events;

import android.os.Parcel;
import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * The login was lost; other processes bound over AIDL are told.
 */
public class AidlLoginFailedEvent extends AidlBroadcastEvent {

    public AidlLoginFailedEvent() {
    }

    /** Rebuilt from a binder call: it carries only eventProcess. */
    protected AidlLoginFailedEvent(Parcel in) {
        super(in);
    }

    public static final Creator<AidlLoginFailedEvent> CREATOR = new Creator<AidlLoginFailedEvent>() {
        @Override
        public AidlLoginFailedEvent createFromParcel(Parcel in) {
            return new AidlLoginFailedEvent(in);
        }

        @Override
        public AidlLoginFailedEvent[] newArray(int size) {
            return new AidlLoginFailedEvent[size];
        }
    };
}
