package com.branoro.luckymoney.rest.request;

/** Sending an envelope again to a member or chosen members. Its fields are the signed form fields. */
public class SendRedEnvelopeRequest {
    public String rid;
    public String received_id;
    public String received_ids;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getReceived_id() {
        return received_id;
    }

    public void setReceived_id(String received_id) {
        this.received_id = received_id;
    }

    public String getReceived_ids() {
        return received_ids;
    }

    public void setReceived_ids(String received_ids) {
        this.received_ids = received_ids;
    }
}
