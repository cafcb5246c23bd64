package com.drarezo.im.api.type;

/**
 * Connection status. ImConnect.checkConnection reads the ordinals: 0 (logged in) checks the live
 * socket, 1, 2, 5, 6, 8 and 9 reconnect; the order below is that contract.
 */
public enum StatusCode {
    LOGIN_SUCCESS,
    UNKNOWN,
    CONNECT_FAILED,
    CONNECTING,
    CONNECTED,
    NETWORK_ERROR,
    TIMEOUT,
    KICKED,
    DISCONNECT,
    LOGIN_FAILED;

    public String code;
    public String msg;

    /** Sets the detail of the given status and returns it for chaining code(...).msg(...). */
    public static StatusCode builder(StatusCode statusCode) {
        statusCode.code = null;
        statusCode.msg = null;
        return statusCode;
    }

    public StatusCode code(String code) {
        this.code = code;
        return this;
    }

    public StatusCode msg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
