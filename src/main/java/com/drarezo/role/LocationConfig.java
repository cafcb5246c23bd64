/*
 * Serializable result object returned by RoleApi.getConfigValue. It holds a status flag, message
 * and result strings, two separate return-object strings, an error code and message, a trace id
 * and a list of strings, each with a plain getter and setter. No field is derived from another, so
 * whatever the response conversion fills in is returned as it stands.
 */
package com.drarezo.role;

import java.io.Serializable;
import java.util.List;

public class LocationConfig implements Serializable {

    public static final long serialVersionUID = 3846581463205166072L;
    /**
     * Stays false unless set, so an absent value reads the same as false.
     */
    public boolean status;
    public String msg;
    public String result;
    /**
     * returnObject and returnObj are independent fields, and setting one leaves the other
     * unchanged.
     */
    public String returnObject;
    public String returnObj;
    public String errorCode;
    public String errorMsg;
    public String traceId;
    public List<String> list;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<String> getList() {
        return list;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public String getReturnObj() {
        return returnObj;
    }

    public String getReturnObject() {
        return returnObject;
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setReturnObj(String returnObj) {
        this.returnObj = returnObj;
    }

    public void setReturnObject(String returnObject) {
        this.returnObject = returnObject;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
