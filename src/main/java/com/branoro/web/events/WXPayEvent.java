package com.branoro.web.events;

import android.os.Parcel;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

/**
 * A WeChat pay round finished; the web page that started it is told across processes.
 */
public class WXPayEvent extends AidlBroadcastEvent {

    public WXPayEvent() {
    }

    /** Rebuilt from a binder call: it carries only eventProcess. */
    protected WXPayEvent(Parcel in) {
        super(in);
    }

    public static final Creator<WXPayEvent> CREATOR = new Creator<WXPayEvent>() {
        @Override
        public WXPayEvent createFromParcel(Parcel in) {
            return new WXPayEvent(in);
        }

        @Override
        public WXPayEvent[] newArray(int size) {
            return new WXPayEvent[size];
        }
    };
}
