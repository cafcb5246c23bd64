package com.branoro.events;

/** A shared file was deleted on the server; the body carries the ids of the messages that sent it ("mids"). */
public class ShareFileDeleteEvent {
    private final String body;

    public ShareFileDeleteEvent(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
