package com.drarezo.im.api.type;

/** Outcome of an IM request as the client sees it. */
public enum ImResponseCode {
    IM_1000("1000", "success"),
    IM_1001("1001", "same account login"),
    IM_1002("1002", "admin operate"),
    IM_1003("1003", "server error"),
    IM_1004("1004", "response timeout"),
    IM_1005("1005", "request interrupted"),
    IM_1006("1006", "unknown transmission type"),
    IM_1007("1007", "socket closed");

    private final String code;
    private final String msg;

    ImResponseCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return this == IM_1000;
    }
}
