/*
 * A Gson-mapped response envelope with a code, a message, a timestamp and a data object holding
 * authority, request domain and signature. It uses the same JSON keys as ResponseData
 * parameterised with DataSignature.Data, but declares its fields itself instead of inheriting
 * them. The two types can parse the same JSON but cannot be assigned to each other in code.
 */
package com.branoro.agent.common.bean.http;

import com.google.gson.annotations.SerializedName;

public class ParamResponseBean {
    /**
     * The boxed Integer and Long types let an absent code or timestamp stay null rather than
     * default to zero, so callers must null-check before unboxing.
     */
    @SerializedName("code")
    public Integer code;
    @SerializedName("data")
    public DataDTO data;
    @SerializedName("msg")
    public String msg;
    @SerializedName("timestamp")
    public Long timestamp;


    public Integer getCode() {
        return code;
    }

    public DataDTO getData() {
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

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // The concatenation calls DataDTO.toString for data, or prints null when data is absent.
        return "ParamResponseBean{" +
                "code=" + code +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * This is a static nested class, so Gson can create it without an enclosing ParamResponseBean
     * instance.
     */
    public static class DataDTO {
        @SerializedName("authority")
        public String authority;
        @SerializedName("requestDomain")
        public String requestDomain;
        @SerializedName("signature")
        public String signature;

        public String getAuthority() {
            return authority;
        }

        public String getRequestDomain() {
            return requestDomain;
        }

        public String getSignature() {
            return signature;
        }

        public void setAuthority(String authority) {
            this.authority = authority;
        }

        public void setRequestDomain(String requestDomain) {
            this.requestDomain = requestDomain;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        @Override
        public String toString() {
            return "DataDTO{" +
                    "authority='" + authority + '\'' +
                    ", requestDomain='" + requestDomain + '\'' +
                    ", signature='" + signature + '\'' +
                    '}';
        }
    }
}
