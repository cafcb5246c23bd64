/*
 * Carries red-envelope details as an event: the envelope type, record ids, sender and receiver
 * ids, and a message, each with a getter and a setter. The fields are package-private, so other
 * classes in the event package can also read and write them directly.
 */
package com.branoro.luckymoney.event;

public class LmChatEvent {
    int lmType;
    int rid;
    String receiveId;
    String sendId;
    int sendRecordId;
    String reveiveIds;
    String message;

    public String getReceiveUid() {
        return receiveUid;
    }

    public void setReceiveUid(String receiveUid) {
        this.receiveUid = receiveUid;
    }

    /**
     * An ordinary field like the ones above, even though it is declared below its own accessors.
     */
    String receiveUid;

    public int getLmType() {
        return lmType;
    }

    public void setLmType(int lmType) {
        this.lmType = lmType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiveId() {
        return receiveId;
    }

    public void setReceiveId(String receiveId) {
        this.receiveId = receiveId;
    }

    public String getReveiveIds() {
        return reveiveIds;
    }

    public void setReveiveIds(String reveiveIds) {
        this.reveiveIds = reveiveIds;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public int getSendRecordId() {
        return sendRecordId;
    }

    public void setSendRecordId(int sendRecordId) {
        this.sendRecordId = sendRecordId;
    }
}
