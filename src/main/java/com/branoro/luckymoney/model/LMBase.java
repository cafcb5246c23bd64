package com.branoro.luckymoney.model;

import com.google.gson.Gson;

import java.io.Serializable;

/** The envelope of every lucky money reply: code 1 is success, msg says what went wrong. */
public class LMBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
