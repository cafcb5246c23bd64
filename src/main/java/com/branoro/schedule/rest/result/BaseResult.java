package com.branoro.schedule.rest.result;

import java.io.Serializable;

/**
 * The schedule service's plain answer: code 0 is success, msg tells why otherwise.
 */
public class BaseResult implements Serializable {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
