package com.branoro.luckymoney.rest.request;

/** Opening a grabbed share of an envelope. Its fields are the signed form fields. */
public class SplitRedEnvelopeRequest {
    public String jid;
    public String rid;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
