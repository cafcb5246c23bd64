/*
 * Holds one service-account push message, both as an ORMLite row and as an entry for a multi-type
 * list adapter. Article entries come from the in-memory lists (msgList and its English and
 * Japanese variants) or from the eager foreign collection msgs loaded with the row, and
 * getMsgCollection prefers the in-memory list. getEPushType classifies the push from replyType,
 * pushType and that collection, and getItemType turns the class into a layout constant. MIKA pages
 * are stored as a raw string in msgMika and parsed on demand by getServiceMikaInfo, which caches
 * the result in serviceMikaInfo.
 */
package com.branoro.serviceno.info;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drarezo.im.utils.AllToStringTypeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * 服务号消息推送类
 */
@DatabaseTable
public class ServicePushInfo implements MultiItemEntity {

    // 显示类型:发送的消息
    public static final int LAYOUT_TYPE_TO = 0;
    // 显示类型:接收的消息
    public static final int LAYOUT_TYPE_FROM = 1;
    // 显示类型:单图文
    public static final int LAYOUT_TYPE_SINGLE = 2;
    // 显示类型:多图文
    public static final int LAYOUT_TYPE_MULT = 3;
    // 显示类型:纯图片消息
    public static final int LAYOUT_TYPE_IMG_FROM = 4;

    /**
     * Raw pushType values. In this class only TYPE_IMG, which selects the received-image layout,
     * and TYPE_MIKA, which selects MIKA classification, are compared against pushType.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMG = "img";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMG_TEXT = "imgtext";
    public static final String TYPE_H5_IMG_TEXT = "h5_imgtext";
    public static final String TYPE_MIKA="MIKA";

    @DatabaseField(generatedId = true)
    public Integer pid; // 自动生成主键

    @DatabaseField
    public String content; // 消息内容

    @DatabaseField
    public String contentEn; // 英文消息内容

    @DatabaseField
    public String contentJp; // 日文消息内容

    @DatabaseField
    public String pushId; // 消息的id

    @DatabaseField
    public String pushType; // 推送类型

    @DatabaseField
    public String sourceType;

    /**
     * Checked alongside pushType in getEPushType, where the value MIKA marks the push as a MIKA
     * page.
     */
    public String replyType;
    /**
     * Gson reads this field through AllToStringTypeAdapter, and the stored string is parsed into
     * ServiceMikaInfo only when getServiceMikaInfo is called.
     */
    @JsonAdapter(AllToStringTypeAdapter.class)
    @DatabaseField
    public String msgMika;//MIKA页面数据

    @Expose
    public ServiceMikaInfo serviceMikaInfo;//mika页面解析后格式

    /**
     * Both dates default to the moment the object is built, so a new row carries the current time
     * unless a setter replaces it; updateTime also has a column index.
     */
    @DatabaseField
    public Date pushTime = new Date(); // 推送时间

    @DatabaseField(columnName = "isSend")
    public boolean isSend = false; // 是否发送

    @DatabaseField(columnName = "updateTime", index = true)
    public Date updateTime = new Date(); // 更新时间

    @DatabaseField(columnName = "isRead")
    public boolean isRead = false; // 是否已读

    /**
     * Stored as the ServiceInfo id in column sid, and foreignAutoRefresh makes ORMLite load the
     * full ServiceInfo whenever this row is queried.
     */
    @DatabaseField(columnName = "sid", foreign = true, foreignAutoRefresh = true)
    public ServiceInfo subscribe; // 服务号信息

    /**
     * Filled eagerly, one level deep, when the row is read; getMsgCollection falls back to it only
     * when msgList is empty.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 1)
    public ForeignCollection<ServiceMessageInfo> msgs; // 消息列表

    /**
     * The in-memory lists start empty, but the setters accept null, which is why every reader
     * below null-checks them.
     */
    public List<ServiceMessageInfo> msgList = new ArrayList<>(); // 消息列表

    public List<ServiceMessageInfo> enMsgList = new ArrayList<>(); // 英文消息列表

    public List<ServiceMessageInfo> jpMsgList = new ArrayList<>(); // 日文消息列表

    public String getContent() {
        return content;
    }

    public String getContentEn() {
        return contentEn;
    }

    public String getContentJp() {
        return contentJp;
    }

    /**
     * 获取返回的消息集合
     *
     * @return
     */
    public Collection<ServiceMessageInfo> getCurrentMsgList(Locale locale) {
        // Picks the first non-empty list for the locale. Locale.JAPAN tries jpMsgList, then
        // enMsgList, then msgList; Locale.US tries enMsgList, then msgList; any other locale uses
        // msgList only. Locale.equals is exact, so a Japanese locale with no country falls through
        // to msgList. Returns null when every candidate is null or empty, and msgs is not
        // consulted here.
        Collection<ServiceMessageInfo> result = null;
        // 日文(日本环境)
        if (locale.equals(Locale.JAPAN)) {
            if (jpMsgList != null && !jpMsgList.isEmpty()) {
                result = jpMsgList;
            }
        }

        // 英文(日本环境 或 美帝环境)
        if (result == null && (locale.equals(Locale.JAPAN) || locale.equals(Locale.US))) {
            if (enMsgList != null && !enMsgList.isEmpty()) {
                result = enMsgList;
            }
        }

        if (result == null && msgList != null && !msgList.isEmpty()) {
            result = msgList;
        }
        return result;
    }

    public PushType getEPushType() {
        // MIKA takes precedence over article content: if either field equals MIKA, the method
        // returns before any entries are counted. Otherwise one entry gives NEWS, two or more give
        // MULTI, and a null result from getMsgCollection gives CHAT.
        if ("MIKA".equals(replyType) || TYPE_MIKA.equals(pushType)) {
            return PushType.MIKA;
        }
        Collection msgList = getMsgCollection();
        if (msgList != null && !msgList.isEmpty()) {
            if (msgList.size() == 1) {
                return PushType.NEWS;
            } else {
                return PushType.MULTI;
            }
        }
        return PushType.CHAT;
    }

    public List<ServiceMessageInfo> getEnMsgList() {
        return enMsgList;
    }

    public ForeignCollection<ServiceMessageInfo> getMsgs() {
        return msgs;
    }

    public Integer getPid() {
        return pid;
    }

    public String getPushId() {
        return pushId;
    }

    /**
     * 无效消息id
     *
     * @return
     */
    public boolean isInvalidPushId() {
        // TextUtils.isEmpty covers both a null id and an empty one.
        return TextUtils.isEmpty(getPushId()) || TextUtils.equals(getPushId(), "0")
                || TextUtils.equals(getPushId(), "-1");
    }

    public Date getPushTime() {
        return pushTime;
    }

    public String getPushType() {
        return pushType;
    }

    public String getReplyType() {
        return replyType;
    }

    @Nullable
    public ServiceMikaInfo getServiceMikaInfo() {
        // Returns the cached parse when present. A parse that throws or yields null leaves the
        // field null, so each later call parses msgMika again.
        if (serviceMikaInfo != null) {
            return serviceMikaInfo;
        }
        // 解析失败时忽略异常
        try {
            serviceMikaInfo = new Gson().fromJson(msgMika, ServiceMikaInfo.class);
        } catch (Exception e) {
        }
        return serviceMikaInfo;
    }

    public String getSourceType() {
        return sourceType;
    }

    public ServiceInfo getSubscribe() {
        return subscribe;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public void setContentJp(String contentJp) {
        this.contentJp = contentJp;
    }

    public void setEnMsgList(List<ServiceMessageInfo> enMsgList) {
        this.enMsgList = enMsgList;
    }

    public void setJpMsgList(List<ServiceMessageInfo> jpMsgList) {
        this.jpMsgList = jpMsgList;
    }

    public void setMsgs(ForeignCollection<ServiceMessageInfo> msgs) {
        this.msgs = msgs;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setPushTime(Date pushTime) {
        this.pushTime = pushTime;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setSubscribe(ServiceInfo subscribe) {
        this.subscribe = subscribe;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }


    public List<ServiceMessageInfo> getMsgList() {
        return msgList;
    }

    public List<ServiceMessageInfo> getJpMsgList() {
        return jpMsgList;
    }

    public void setMsgList(List<ServiceMessageInfo> msgList) {
        this.msgList = msgList;
    }

    public String getMsgMika() {
        return msgMika;
    }

    public void setMsgMika(String msgMika) {
        this.msgMika = msgMika;
    }

    public Collection<ServiceMessageInfo> getMsgCollection() {
        // Returns null rather than an empty collection when both sources are null or empty, and
        // getEPushType reads that null as CHAT.
        if (msgList != null && !msgList.isEmpty()) {
            return msgList;
        } else if (msgs != null && !msgs.isEmpty()) {
            return msgs;
        }
        return null;
    }

    @Override
    public int getItemType() {
        // NEWS maps to LAYOUT_TYPE_SINGLE and MULTI to LAYOUT_TYPE_MULT. MIKA maps to the parsed
        // page's own view type, or to the fixed value 19 when no parse is available. CHAT returns
        // LAYOUT_TYPE_TO for sent pushes; received pushes get LAYOUT_TYPE_IMG_FROM when pushType
        // is img and LAYOUT_TYPE_FROM otherwise.
        switch (getEPushType()) {
            case NEWS:
                return LAYOUT_TYPE_SINGLE;
            case MULTI:
                return LAYOUT_TYPE_MULT;
            case MIKA:
                if (getServiceMikaInfo() == null) {
                    return 19;
                }
                // This call hits the cache filled by the null check just above, so msgMika is not
                // parsed twice.
                return getServiceMikaInfo().getViewType();
            case CHAT:
                if (isSend()) {
                    return LAYOUT_TYPE_TO;
                } else if (TextUtils.equals(TYPE_IMG, getPushType())) {
                    return LAYOUT_TYPE_IMG_FROM;
                } else {
                    return LAYOUT_TYPE_FROM;
                }
        }
        // Reached only if the switch matches no case, since each of the four PushType constants
        // returns above.
        return LAYOUT_TYPE_FROM;
    }

    public enum PushType {
        // 单图文
        NEWS,
        // 多图文
        MULTI,
        // 聊天(文本/语音)
        CHAT,
        MIKA
    }
}
