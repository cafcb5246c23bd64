package com.branoro.luckymoney.model;

import java.io.Serializable;
import java.util.List;

/** One lucky money envelope as the server describes it. */
public class LMData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int rid;
    private int sendRecordId;
    /** The sender. */
    private String jid;
    private int type;
    private int quantity;
    private int receivedCount;
    private double totalAmount;
    private double unitAmount;
    /** What has been taken so far. */
    private double splitAmount;
    /** What the current user took. */
    private double mySplitAmount;
    private String message;
    /** Receivers of a directed envelope, comma separated. */
    private String sendee;
    private boolean splitOver;
    /** Seconds from sending until the last share was taken. */
    private long duration;
    private String createTime;
    private String expiredTime;
    /** One page of who took what. */
    private RedEnvelopeDtls redEnvelopeDtls;

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public int getSendRecordId() {
        return sendRecordId;
    }

    public void setSendRecordId(int sendRecordId) {
        this.sendRecordId = sendRecordId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getReceivedCount() {
        return receivedCount;
    }

    public void setReceivedCount(int receivedCount) {
        this.receivedCount = receivedCount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getUnitAmount() {
        return unitAmount;
    }

    public void setUnitAmount(double unitAmount) {
        this.unitAmount = unitAmount;
    }

    public double getSplitAmount() {
        return splitAmount;
    }

    public void setSplitAmount(double splitAmount) {
        this.splitAmount = splitAmount;
    }

    public double getMySplitAmount() {
        return mySplitAmount;
    }

    public void setMySplitAmount(double mySplitAmount) {
        this.mySplitAmount = mySplitAmount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSendee() {
        return sendee;
    }

    public void setSendee(String sendee) {
        this.sendee = sendee;
    }

    public boolean isSplitOver() {
        return splitOver;
    }

    public void setSplitOver(boolean splitOver) {
        this.splitOver = splitOver;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public RedEnvelopeDtls getRedEnvelopeDtls() {
        return redEnvelopeDtls;
    }

    public void setRedEnvelopeDtls(RedEnvelopeDtls redEnvelopeDtls) {
        this.redEnvelopeDtls = redEnvelopeDtls;
    }

    /** A page of the envelope's shares that were taken. */
    public static class RedEnvelopeDtls implements Serializable {
        private static final long serialVersionUID = 1L;

        private List<RedEnvelopeDtlsList> list;
        private boolean hasNextPage;

        public List<RedEnvelopeDtlsList> getList() {
            return list;
        }

        public void setList(List<RedEnvelopeDtlsList> list) {
            this.list = list;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }
    }
}
