package com.drarezo.http.result;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope every REST answer of the platform comes in: {"code":0,"msg":"...","data":...}.
 * Code 0 is success; any other code is an error the http rx helpers map to exceptions.
 */
public class Result<T> {
    /** Code given to a result made locally from a failed HTTP call (see {@link #httpError}). */
    public static final int HTTP_ERROR = -100;

    @SerializedName("code")
    private int code;
    @SerializedName(value = "msg", alternate = {"message"})
    private String msg;
    @SerializedName("data")
    private T data;

    public Result() {
    }

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /** A successful result without data (code 0). */
    public static <T> Result<T> empty() {
        return new Result<>(0, null, null);
    }

    /** A result that stands for an HTTP failure, carrying the failure's message. */
    public static <T> Result<T> httpError(String msg) {
        return new Result<>(HTTP_ERROR, msg, null);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    /**
     * Whether the answer is a success; with throwIfFailed a failed answer throws its code and
     * message as McHttpException instead.
     */
    public boolean check(boolean throwIfFailed) {
        if (!isSuccess() && throwIfFailed) {
            throw new com.drarezo.http.error.McHttpException(code, msg, data);
        }
        return isSuccess();
    }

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The JSON form of the envelope (web plug-ins hand it to their callbacks). */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
