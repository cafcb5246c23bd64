package com.branoro.web;

/** The web container's binder service connected or disconnected (posted sticky). */
public class WebServiceConnectEvent {
    public enum Status {
        Connected, Disconnected
    }

    private final Status status;

    public WebServiceConnectEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() { return status; }
}
