package com.branoro.map.sdk.event;

import android.os.Parcel;

/** Outcome of the module platform's login (posted sticky). */
public class LoginEvent extends AidlBroadcastEvent {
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

    /** Rebuilt from a binder call: eventProcess first, then this event's own fields. */
    protected LoginEvent(Parcel in) {
        super(in);
        String name = in.readString();
        this.status = name == null ? null : MdEvent.Status.valueOf(name);
        this.msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(status == null ? null : status.name());
        dest.writeString(msg);
    }

    public static final Creator<LoginEvent> CREATOR = new Creator<LoginEvent>() {
        @Override
        public LoginEvent createFromParcel(Parcel in) {
            return new LoginEvent(in);
        }

        @Override
        public LoginEvent[] newArray(int size) {
            return new LoginEvent[size];
        }
    };
}
