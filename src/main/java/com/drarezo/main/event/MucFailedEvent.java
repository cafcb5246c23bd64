package com.drarezo.main.event;

/**
 * An automatic login refused by the server (sticky): the main screen logs out and shows why.
 */
public class MucFailedEvent {
    public final String code;
    public final String msg;

    public MucFailedEvent(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
