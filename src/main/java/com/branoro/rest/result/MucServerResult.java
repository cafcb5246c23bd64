package com.branoro.rest.result;

/** One entry of the login service's server list: a server's code (e.g. file_server) and its address value. */
public class MucServerResult {
    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
