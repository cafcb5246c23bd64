/*
 * A generic Gson response envelope in which code, msg and timestamp are fixed and DATA is the
 * payload type that a subclass supplies, as DataSignature does.
 */
package com.branoro.agent.common.bean.http;

import com.google.gson.annotations.SerializedName;

public class ResponseData<DATA> {
    @SerializedName("code")
    public Integer code;

    /**
     * There is no setter for data, so it is filled only by Gson or by direct field access.
     */
    @SerializedName("data")
    public DATA data;

    @SerializedName("msg")
    public String msg;

    @SerializedName("timestamp")
    public Long timestamp;


    public Integer getCode() {
        return code;
    }

    public DATA getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
