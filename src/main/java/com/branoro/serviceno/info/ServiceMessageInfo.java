/*
 * Stores one service-account message as a row of ServiceMessageTable, managed through
 * ServiceMessageDao. It links to its push record through the foreign pid column. Because it
 * extends BaseDaoEnabled, an instance with a DAO set can create, update or refresh itself.
 * ComparatorSort puts messages in ascending seq order for display.
 */
package com.branoro.serviceno.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * Description：
 * 公众号消息信息
 * <p>
 * 获取某一条服务号内容的具体bean
 */
@DatabaseTable(tableName = "ServiceMessageTable")
public class ServiceMessageInfo extends BaseDaoEnabled<ServiceMessageInfo, Integer> {
    /**
     * Values for languageType; the field defaults to 0, which none of these constants uses.
     */
    public static final int LANGUAGE_TYPE_ZH = 1;
    public static final int LANGUAGE_TYPE_EN = 2;
    public static final int LANGUAGE_TYPE_JA = 3;

    @DatabaseField
    public int seq;


    /**
     * 消息的打开方式
     */
    @DatabaseField
    public int openType;

    @DatabaseField
    public String jumpUrl;

    /**
     * Only the push row's id is stored in pid; foreignAutoRefresh loads the full ServicePushInfo
     * whenever this message is read from the database.
     */
    @DatabaseField(columnName = "pid", foreign = true, foreignAutoRefresh = true)
    public ServicePushInfo servicePush;

    @DatabaseField
    public int sid;

    @DatabaseField
    public int msgId;

    @DatabaseField
    public int msgType; //消息类型

    @DatabaseField
    public String summary;

    @DatabaseField
    public String title;

    @DatabaseField
    public Date createTime;

    @DatabaseField
    public String extras;

    @DatabaseField
    public int shareRange;

    @DatabaseField
    public String imgurlS;

    @DatabaseField
    public String imgurlB;

    @DatabaseField
    public int languageType = 0; //语言类型 1 中文    2 英文    3 日文


    @DatabaseField
    public String mc_widget_identifier;

    /**
     * -1 is the default for a message with no push; ServicePushDao.findByPushId returns null for
     * "-1" without querying.
     */
    @DatabaseField
    public int pushId=-1;

    public Date getCreateTime() {
        return createTime;
    }

    public String getExtras() {
        return extras;
    }

    public String getImgurlB() {
        return imgurlB;
    }

    public String getImgurlS() {
        return imgurlS;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getLanguageType() {
        return languageType;
    }

    public String getMc_widget_identifier() {
        return mc_widget_identifier;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getOpenType() {
        return openType;
    }

    public int getPushId() {
        return pushId;
    }

    public int getSeq() {
        return seq;
    }

    public ServicePushInfo getServicePush() {
        return servicePush;
    }

    public int getShareRange() {
        return shareRange;
    }

    public int getSid() {
        return sid;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setImgurlB(String imgurlB) {
        this.imgurlB = imgurlB;
    }

    public void setImgurlS(String imgurlS) {
        this.imgurlS = imgurlS;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public void setMc_widget_identifier(String mc_widget_identifier) {
        this.mc_widget_identifier = mc_widget_identifier;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setServicePush(ServicePushInfo servicePush) {
        this.servicePush = servicePush;
    }

    public void setShareRange(int shareRange) {
        this.shareRange = shareRange;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 实现Comparator接口的排序规则类，按seq升序
     */
    public static class ComparatorSort implements Comparator<ServiceMessageInfo>, Serializable {

        @Override
        public int compare(ServiceMessageInfo o1, ServiceMessageInfo o2) {
            // Example: seq 3 and seq 7 give -4, so the message with seq 3 comes first; equal seq
            // values give 0.
            return o1.getSeq() - o2.getSeq();
        }
    }
}
