package com.branoro.luckymoney.rest.request;

/** A receiver's thank-you message on an envelope. Its fields are the signed form fields. */
public class SaveMessageRequest {
    public String rid;
    public String jid;
    public String msg;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
