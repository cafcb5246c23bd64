package com.branoro.event;

/** Whether the app's notifications are enabled, posted when continuous location checks it. */
public class NotifyEnableEvent {

    private final boolean enabled;

    public NotifyEnableEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
