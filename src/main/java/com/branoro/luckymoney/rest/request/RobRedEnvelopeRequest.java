package com.branoro.luckymoney.rest.request;

/** Grabbing a share of an envelope. Its fields are the signed form fields. */
public class RobRedEnvelopeRequest {
    public String jid;
    public String rid;
    public String sendRecordId;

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

    public String getSendRecordId() {
        return sendRecordId;
    }

    public void setSendRecordId(String sendRecordId) {
        this.sendRecordId = sendRecordId;
    }
}
