package com.branoro.event;

/**
 * A module's web page came back to the front; plugins waiting on it (viewWillAppear) are told.
 */
public class WebViewOnResumeEvent {

    private final String identifier;

    public WebViewOnResumeEvent(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
