package com.drarezo.event;

/**
 * The result a widget opened by CssOutCommonPlugin's showWidget hands back to the page that opened it.
 */
public class WidgetResultEvent {
    public String arg;

    public WidgetResultEvent(String arg) {
        this.arg = arg;
    }

    public String getArg() {
        return arg;
    }
}
