package com.drarezo.role;

import java.io.Serializable;

/** Answer to an upload of engineer positions: status, message and how many points were stored. */
public class LocationInfoResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean status;
    public String msg;
    public String errorCode;
    public String errorMsg;
    public int count;

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
