package com.branoro.rest.result;

import com.branoro.bean.MucServerListBean;
import com.google.gson.annotations.JsonAdapter;

/**
 * One entry of the server list (app/getServers): its code (e.g. "file_server") and its value as
 * raw JSON text.
 */
@JsonAdapter(MucServerListBean.FileServerResultJsonDeserializer.class)
public class MucServerResult {
    public String code;
    public String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
