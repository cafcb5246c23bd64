package com.drarezo.im.api.model;

import java.io.Serializable;

/**
 * The JSON envelope of every IM frame: {"sid":..,"cid":..,"sq":..,"data":{..}}. sid names the
 * service (auth, talk, team, user, sync), cid the command, sq pairs a reply with its request.
 */
public class BaseInfo<T> implements Serializable {
    private String sid;
    private String cid;
    private int sq;
    private T data;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getSq() {
        return sq;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
