package com.branoro.commonui.event;

/**
 * A session was read here (its chat was opened): the session list marks it read on the
 * user's other devices too and refreshes its unread count.
 */
public class SessionUpdateReadEvent {
    public final String sid;

    public SessionUpdateReadEvent(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }
}
