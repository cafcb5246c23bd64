package com.branoro.events;

/**
 * Shows or hides the main screen's bottom tab bar.
 */
public class BottomBarEvent {
    public final boolean visible;

    public BottomBarEvent(boolean visible) {
        this.visible = visible;
    }
}
