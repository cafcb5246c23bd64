package com.branoro.events;

/**
 * Outcome of a login of the app (sticky).
 */
public class McLoginEvent {
    private final boolean success;

    public McLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
