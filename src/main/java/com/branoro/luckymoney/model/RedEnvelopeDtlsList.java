/*
 * One entry in a red envelope's detail list, with its amount, ids, open and rob times, and flags
 * for best luck, opened and accounted for. It is Serializable so it can be passed whole, and
 * equality depends on id alone.
 */
package com.branoro.luckymoney.model;

import java.io.Serializable;

/**
 * 领取红包确认后，进入“红包详情”页面属性
 */
public class RedEnvelopeDtlsList implements Serializable {


    /**
     * A fixed value lets serialized instances still be read after compatible changes to the class.
     */
    private static final long serialVersionUID = 4812012071089829125L;
    /**
     * Held as a double, so decimal amounts such as 0.1 are not stored exactly.
     */
    private double amount;
    private int id;
    /**
     * The getters for these is-prefixed flags drop the prefix, while the setters keep it, as in
     * isOpen() and setIsOpen().
     */
    private boolean isAccountedFor;
    private boolean isBestLuck;
    private boolean isOpen;
    private String jid;
    private String message;
    private String openTime;
    private String openTimeFormat;
    private int rid;
    private String robTime;
    private int sendRecordId;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAccountedFor() {
        return isAccountedFor;
    }

    public void setIsAccountedFor(boolean isAccountedFor) {
        this.isAccountedFor = isAccountedFor;
    }

    public boolean isBestLuck() {
        return isBestLuck;
    }

    public void setIsBestLuck(boolean isBestLuck) {
        this.isBestLuck = isBestLuck;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getOpenTimeFormat() {
        return openTimeFormat;
    }

    public void setOpenTimeFormat(String openTimeFormat) {
        this.openTimeFormat = openTimeFormat;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getRobTime() {
        return robTime;
    }

    public void setRobTime(String robTime) {
        this.robTime = robTime;
    }

    public int getSendRecordId() {
        return sendRecordId;
    }

    public void setSendRecordId(int sendRecordId) {
        this.sendRecordId = sendRecordId;
    }

    /**
     * Two entries are equal when their ids match, and every other field is ignored. For example,
     * two objects with id 7 but different amounts compare equal, so a list's contains or remove by
     * value matches either one.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof RedEnvelopeDtlsList))
            return false;
        RedEnvelopeDtlsList src = (RedEnvelopeDtlsList) o;
        return src.getId() == id ? true : false;
    }

}
