package com.branoro.events;

/**
 * Asks the main screen to refresh the unread badge of tab index from the task counter of identifier.
 */
public class UpdateTabUnreadEvent {
    public final int index;
    public final String identifier;

    public UpdateTabUnreadEvent(int index, String identifier) {
        this.index = index;
        this.identifier = identifier;
    }
}
