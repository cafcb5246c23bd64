package com.branoro.events;

/**
 * Shows or hides the title bar of the web page's screen (sticky: a screen that opens later still gets it).
 */
public class TitleBarEvent {
    public final boolean show;
    public final String title;

    public TitleBarEvent(boolean show, String title) {
        this.show = show;
        this.title = title;
    }
}
