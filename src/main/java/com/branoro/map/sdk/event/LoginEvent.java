package com.branoro.map.sdk.event;

/** Outcome of the module platform's login (posted sticky). */
public class LoginEvent {
    private final MdEvent.Status status;
    private String msg;

    public LoginEvent(MdEvent.Status status) {
        this(status, null);
    }

    public LoginEvent(MdEvent.Status status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public MdEvent.Status getStatus() { return status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
