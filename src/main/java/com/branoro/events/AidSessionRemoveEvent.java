package com.branoro.events;

/** An aid session (1 group aid, 2 service-number aid) was removed from the session list. */
public class AidSessionRemoveEvent {
    private final int aidType;

    public AidSessionRemoveEvent(int aidType) {
        this.aidType = aidType;
    }

    public int getAidType() {
        return aidType;
    }
}
