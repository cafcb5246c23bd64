/*
 * Holds an error as a numeric errorCode, its broader MSErrorType category and a message. All three
 * are public fields with matching getters and setters, with no validation and no defaults beyond
 * Java's zero and null.
 */
package com.branoro.iot.msmart.entity;

/**
 * 包裹错误信息的实体类
 *
 */
public class MSErrorInfo {

    /**
     * 具体错误号
     */
    public int errorCode;
    /**
     * 错误号的总类别
     */
    public MSErrorType errorType;
    /**
     * 具体的错误消息
     */
    public String msg;

    public MSErrorInfo() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public MSErrorType getErrorType() {
        return errorType;
    }

    public String getMsg() {
        return msg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorType(MSErrorType errorType) {
        this.errorType = errorType;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
