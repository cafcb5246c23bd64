package com.branoro.events;

/** The network changed: -1 none, 0 mobile, 1 Wi-Fi (posted by ConnectionChangeReceiver). */
public class ConnectionChangeEvent {
    private final int type;

    public ConnectionChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
