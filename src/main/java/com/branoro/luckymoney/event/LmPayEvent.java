package com.branoro.luckymoney.event;

/**
 * Outcome of a lucky-money payment made in the wallet: the wallet's result code and text, whether
 * it succeeded, and an error message for the user.
 */
public class LmPayEvent {

    private String result;
    private String retinfo;
    private boolean success;
    private String errMsg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getRetinfo() {
        return retinfo;
    }

    public void setRetinfo(String retinfo) {
        this.retinfo = retinfo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
