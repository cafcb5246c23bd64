package com.branoro.events;

/**
 * The task count shown on a module's icon must be fetched again.
 */
public class RefreshModuleTaskCountEvent {

    public String identifier;

    public RefreshModuleTaskCountEvent(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
