/*
 * Represents one chat session as an ORMLite row in table Session, keyed by a unique sid, along
 * with runtime-only state such as the last message object, the isNew flag and view tags. Sessions
 * come from the Builder, either fresh through build() or merged onto a stored row through
 * buildIfNotExits(), and are saved or broadcast by handing this object to the session manager in
 * createOrUpdate() and notifyChanged(). The extra column holds a JSON string map that
 * getExtraMap() parses lazily and putExtra() rewrites, and serial() rebuilds the last message from
 * its extra_message key. compareTo orders sessions for display by weight, pin state and last time.
 */
package com.drarezo.im.api.model;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.SessionInitExtraType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.api.utils.ImTextUtils;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SidManagerAccessor;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * @desc: 会话
 */
@DatabaseTable(tableName = "Session")
public class IMSession extends BaseDaoEnabled<IMSession, Integer> implements Serializable, Comparable<IMSession>, SessionBase {
    public static final long serialVersionUID = 1L;
    @DatabaseField(columnName = "id", generatedId = true)
    public int id;
    /**
     * The unique index means no two stored rows share a sid, which is why buildIfNotExits looks
     * sessions up by sid and compareTo can fall back on it.
     */
    @DatabaseField(columnName = "sid", uniqueIndex = true, indexName = "SESSION_SID_INDEX")
    public String sid;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "uid")
    public String uid;
    /**
     * Latest activity time, stored either in seconds or in milliseconds; compareTo brings both to
     * milliseconds before comparing.
     */
    @DatabaseField(columnName = "last")
    public long last;
    @DatabaseField(columnName = "serviceNo")
    public String serviceNo;
    @DatabaseField(columnName = "groupId")
    public String groupId;
    /**
     * True only for sessions made with the no-arg constructor; Builder.isShown starts at false, so
     * a builder-made session is hidden unless isShown(true) is called.
     */
    @DatabaseField(columnName = "isShown")
    public boolean isShown = true;
    @DatabaseField(columnName = "extra")
    public String extra;
    /**
     * Pinned sessions sort ahead of unpinned ones of the same weight in compareTo.
     */
    @DatabaseField(columnName = "isTop", defaultValue = "0")
    public boolean isTop = false;
    @DatabaseField(columnName = "unread", dataType = DataType.INTEGER)
    public int unread;
    @DatabaseField(columnName = "hasAt", defaultValue = "0")
    public boolean hasAt = false;
    @DatabaseField(columnName = "aid_type", defaultValue = "0")
    public int aidType = 0;
    /**
     * 是否免打扰
     */
    @DatabaseField(columnName = "mute", defaultValue = "0")
    public boolean mute = false;
    /**
     * Not a database column; serial() rebuilds it from the extra_message key of extra when it is
     * null.
     */
    public IMMessage message;
    //是否新会话（创建会话且未发送消息的会话设置为true,本地库没有记录）
    public boolean isNew = false;
    /**
     * Primary sort key in compareTo, larger first; setWeight declares the range 0 to 100.
     */
    @DatabaseField(columnName = "weight", defaultValue = "0")
    public int weight;
    /**
     * 会话副标题
     */
    @DatabaseField(columnName = "subTitle")
    public String subTitle;
    /**
     * 草稿
     */
    @DatabaseField(columnName = "draft")
    public String draft;
    /**
     * Persisted with a column default of 0, so rows written before this column existed read back
     * as 0.
     */
    @DatabaseField(columnName = "msgId",defaultValue = "0")
    public int msgId;
    @DatabaseField(columnName = "msgSendState",dataType = DataType.INTEGER,width = 1,defaultValue = "0")
    public int msgSendState;
    @DatabaseField(columnName = "icon")
    public String icon;
    /**
     *  会话标志位
     */
    @DatabaseField(columnName = "flags",defaultValue = "0")
    public int flags;
    //会话类型
    @DatabaseField(columnName = "sidType")
    public int sidType;
    /**
     * 设置会话消息提示音
     */
    public String pushsound;
    /**
     * extra 解析后的缓存
     */
    public Map<String, String> extraMap;

    /**
     * Same as newBuilder; each call returns an independent Builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the same literal as the serialVersionUID field, so change both together.
     */
    public static long getSerialVersionUID() {
        return 1L;
    }

    /**
     * ORMLite needs a no-arg constructor to create instances for loaded rows.
     */
    public IMSession() {
    }

    /**
     * Copies every builder field through the setters, id included; extraMap stays null and is
     * parsed on first use.
     */
    private IMSession(Builder builder) {
        setId(builder.id);
        setSid(builder.sid);
        setName(builder.name);
        setUid(builder.uid);
        setLast(builder.last);
        setServiceNo(builder.serviceNo);
        setGroupId(builder.groupId);
        setShown(builder.isShown);
        setExtra(builder.extra);
        setTop(builder.isTop);
        setUnread(builder.unread);
        setHasAt(builder.hasAt);
        setAidType(builder.aidType);
        setMute(builder.mute);
        setMessage(builder.message);
        setNew(builder.isNew);
        setWeight(builder.weight);
        setSubTitle(builder.subTitle);
        setDraft(builder.draft);
        setMsgId(builder.msgId);
        setMsgSendState(builder.msgSendState);
        setIcon(builder.icon);
        setFlags(builder.flags);
        setSidType(builder.sidType);
        setPushsound(builder.pushsound);
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Fields start at Java defaults (0, false, null), so anything not set through the fluent
     * methods is stored as that default.
     */
    public static final class Builder {
        public int id;
        public String sid;
        public String name;
        public String uid;
        public long last;
        public String serviceNo;
        public String groupId;
        public boolean isShown;
        public String extra;
        public boolean isTop;
        public int unread;
        public boolean hasAt;
        public int aidType;
        public boolean mute;
        public boolean isNew;
        public IMMessage message;
        public int weight;
        public String subTitle;
        public String draft;
        public int msgId;
        public int msgSendState;
        public String icon;
        public int flags;
        public int sidType;
        public String pushsound;

        private Builder() {
        }

        /**
         * Plain accessors rather than fluent ones, so a chain must stop to set the push sound with
         * setPushsound.
         */
        public String getPushsound() {
            return pushsound;
        }

        public void setPushsound(String pushsound) {
            this.pushsound = pushsound;
        }

        public Builder sid(String sid) {
            this.sid = sid;
            return this;
        }

        public Builder message(IMMessage message) {
            this.message = message;
            return this;
        }

        public Builder isNew(boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder last(long last) {
            this.last = last;
            return this;
        }

        public Builder serviceNo(String serviceNo) {
            this.serviceNo = serviceNo;
            return this;
        }

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder isShown(boolean isShown) {
            this.isShown = isShown;
            return this;
        }

        public Builder extra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Looks up the stored session for this sid and, if one exists, overwrites its fields with
         * the builder's; otherwise it behaves like build(). Nothing is saved here, so callers
         * still call createOrUpdate().
         */
        public IMSession buildIfNotExits() {
            IMSession session = null;
            try {
                // If the query throws SQLException, session is still null and the method returns
                // null, so callers must handle a null result.
                session = SessionManagerAccessor.getSessionManager().query(sid);
                if (session == null) {
                    session = build();
                } else {
                    // Every field except id is copied, so the returned object keeps the stored
                    // row's generated id.
                    session.sid = this.sid;
                    session.name = this.name;
                    session.uid = this.uid;
                    session.last = this.last;
                    session.serviceNo = this.serviceNo;
                    session.groupId = this.groupId;
                    session.isShown = this.isShown;
                    session.extra = this.extra;
                    session.isTop = this.isTop;
                    session.unread = this.unread;
                    session.hasAt = this.hasAt;
                    session.aidType = this.aidType;
                    session.mute = this.mute;
                    session.message = this.message;
                    session.isNew = this.isNew;
                    session.weight = this.weight;
                    session.subTitle = this.subTitle;
                    session.draft = this.draft;
                    session.msgId = this.msgId;
                    session.msgSendState = this.msgSendState;
                    session.icon = this.icon;
                    session.flags = this.flags;
                    session.sidType = this.sidType;
                    session.pushsound = this.pushsound;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return session;
        }

        public Builder isTop(boolean isTop) {
            this.isTop = isTop;
            return this;
        }

        public Builder unread(int unread) {
            this.unread = unread;
            return this;
        }

        public Builder hasAt(boolean hasAt) {
            this.hasAt = hasAt;
            return this;
        }

        public Builder aidType(int aidType) {
            this.aidType = aidType;
            return this;
        }

        public Builder mute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public Builder weight(int weight) {
            this.weight = weight;
            return this;
        }


        public Builder subTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder draft(String draft) {
            this.draft = draft;
            return this;
        }

        public Builder msgId(int msgId) {
            this.msgId = msgId;
            return this;
        }
        public Builder msgSendState(int msgSendState) {
            this.msgSendState = msgSendState;
            return this;
        }
        public Builder icon(String icon) {
            this.icon = icon;
            return this;
        }
        public Builder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder sidType(int sidType) {
            this.sidType = sidType;
            return this;
        }

        /**
         * Creates a detached object only and never touches the database.
         */
        public IMSession build() {
            return new IMSession(this);
        }
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }


    /**
     * Resolves the type through the sid manager on each call, first looking up the cross-domain
     * app key for this sid and then classifying it with the client's own app key.
     */
    public boolean isServiceNo() {
        String crossDomainAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
        String appkey = MIMClient.getAppKey();
        return SidManagerAccessor.getSidManager().getType(sid, crossDomainAppkey, appkey) == SidType.SERVICE_NO;
    }

    /**
     * True only for the two fixed aggregate sids, compared null-safely.
     */
    public boolean isAid() {
        return TextUtils.equals(sid, "group_aid") || TextUtils.equals(sid, "sn_aid");
    }

    /**
     * Muted when the sid is a key in the cached group map or service map; otherwise the result is
     * whatever isAid returns, so both aggregate sessions always count as muted.
     */
    public boolean inMute(@NonNull CacheInfo cacheInfo) {
        if (cacheInfo.getGroup_id() != null && cacheInfo.getGroup_id().containsKey(sid)) {
            return true;
        } else if (cacheInfo.getService_id() != null && cacheInfo.getService_id().containsKey(sid)) {
            return true;
        } else {
            return isAid();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Returns null when the key is absent or when extra is empty, a local init marker or
     * unparsable.
     */
    public String getExtra(@NonNull String key) {
        return getExtraMap().get(key);
    }

    /**
     * One instance shared by every session. setVersion only affects fields annotated with Gson's
     * version annotations.
     */
    public static Gson gson = new GsonBuilder()
            .setVersion(1.0)
            .create();

    public static Type mapType = new TypeToken<HashMap<String, String>>() {
    }.getType();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Replaces the parser for all sessions; getExtraMap recreates a default one if this is set to
     * null.
     */
    public static void setGson(Gson gson) {
        IMSession.gson = gson;
    }

    public static Type getMapType() {
        return mapType;
    }

    public static void setMapType(Type mapType) {
        IMSession.mapType = mapType;
    }

    /**
     * extra 为空或为本地初始化标记时不是 map，返回空 map
     */
    public Map<String, String> getExtraMap() {
        // Parses only once per object; later reads return the cached map until extraMap is reset.
        if (extraMap == null) {
            try {
                // Empty text and local init markers are not JSON, so they yield an empty map
                // instead of being parsed.
                if (ImTextUtils.isEmpty(extra) || SessionInitExtraType.inLocalExtra(extra)) {
                    extraMap = new HashMap<String, String>();
                } else {
                    // Either static may have been set to null through its setter, so both are
                    // rebuilt before use.
                    if (mapType == null) {
                        mapType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                    }
                    if (gson == null) {
                        gson = new Gson();
                    }
                    extraMap = gson.fromJson(extra, mapType);
                }
            } catch (Exception e) {
                extraMap = new HashMap<String, String>();
                LogManagerAccessor.getLogManager().e(e);
            }
        }
        return extraMap;
    }

    /**
     * Writes into the cached map and then serializes the whole map back into extra. For example,
     * extra {"a":"1"} followed by putExtra("b","2") gives extra {"a":"1","b":"2"}, and a local
     * init marker in extra is replaced by the JSON of the new map.
     */
    public void putExtra(@NonNull String key, @Nullable String val) {
        Map<String, String> extraMap = getExtraMap();
        extraMap.put(key, val);
        setExtra(gson.toJson(extraMap));
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isHasAt() {
        return hasAt;
    }

    public void setHasAt(boolean hasAt) {
        this.hasAt = hasAt;
    }

    public int getAidType() {
        return aidType;
    }

    public void setAidType(int aidType) {
        this.aidType = aidType;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * Higher weight comes first, then pinned before unpinned, then the newer last time, then sid
     * and id.
     */
    @Override
    public int compareTo(IMSession o) {
        if (o.weight == (this.weight)) {
            if (isTop() == o.isTop()) {
                //时间相同时按 sid、id 区分，避免 TreeSet 丢弃不同的会话
                long a = getLast();
                long b = o.getLast();
                // Values below 10,000,000,000 are taken as seconds and multiplied by 1000. For
                // example, 1,700,000,000 becomes 1,700,000,000,000 and can be compared directly
                // with a millisecond time.
                a = a < 10000000000L ? a * 1000L : a;
                b = b < 10000000000L ? b * 1000L : b;
                if (a != b) {
                    // A larger time on the other session returns 1, putting this one after it, so
                    // newer sessions sort first.
                    return b > a ? 1 : -1;
                }
                // Equal times fall back to sid, which is unique per stored session, then to id,
                // so a TreeSet keeps distinct sessions and the ordering stays consistent.
                if (!ImTextUtils.equals(sid, o.sid)) {
                    if (sid == null) {
                        return -1;
                    }
                    if (o.sid == null) {
                        return 1;
                    }
                    return sid.compareTo(o.sid);
                }
                return id == o.id ? 0 : (id < o.id ? -1 : 1);
            } else {
                // Returns -1 when the other session is not pinned, which means this one is pinned
                // and goes first.
                return !o.isTop() ? -1 : 1;
            }
        } else {
            // For example, this.weight 5 against o.weight 10 gives 10 - 5 = 5 > 0 and returns 1,
            // so the heavier session sorts first.
            return (o.weight - weight) <= 0 ? -1 : 1;
        }
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(@IntRange(from = 0, to = 100) int weight) {
        this.weight = weight;
    }

    /**
     * not serializable
     */
    public transient Object mTag = null;

    /**
     * not serializable
     */
    public transient Map<Integer, Object> mKeyedTags;

    /**
     * Creates the map on first use with a small initial capacity, since few keys are expected per
     * session.
     */
    private void setKeyedTag(int key, Object tag) {
        if (mKeyedTags == null) {
            mKeyedTags = new HashMap<>(2);
        }
        mKeyedTags.put(key, tag);
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Returns null when no keyed tag was ever set.
     */
    public Object getTag(int key) {
        if (mKeyedTags != null) return mKeyedTags.get(key);
        return null;
    }

    public void setTag(int key, Object tag) {
        setKeyedTag(key, tag);
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgSendState() {
        return msgSendState;
    }

    public void setMsgSendState(int msgSendState) {
        this.msgSendState = msgSendState;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * ORs bits in. For example, flags 1 with addFlag(4) becomes 5, and adding 4 again leaves it at
     * 5; bits are never cleared here.
     */
    public void addFlag(int flag){
        this.flags |= flag;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * 传入的会话为空时创建一个新会话并标记为新会话
     */
    public static IMSession createIfNotExist(IMSession session) {
        // A newly created session has no sid or other fields and is not saved.
        IMSession result = null;
        if (session != null) {
            result = session;
        } else {
            result = new IMSession();
            result.setNew(true);
        }
        return result;
    }

    /**
     * 解析存储的extra中的对象
     */
    public void serial() {
        // Only fills message when it is null, so a message already set is never replaced by the
        // stored copy.
        try {
            if (message == null) {
                // Gson returns null for null input, so a missing extra_message key leaves message
                // null without an error.
                message = getGson().fromJson(getExtraMap().get("extra_message"), IMMessage.class);
                if (message != null) {
                    // Runs only on a message that was just parsed, so its file data is set up
                    // before the message is used.
                    ImMessageFileHelper.serial(message);
                }
            }
        } catch (Exception e) {
            // Parse or helper failures are only printed, and message keeps whatever value it had
            // reached.
            e.printStackTrace();
        }
    }

    /**
     * Can return null when no message is set and none is stored in extra.
     */
    public IMMessage serialAndGet() {
        serial();
        return message;
    }

    /**
     * 保存到数据库
     *
     * @return 当前会话
     */
    public IMSession createOrUpdate() throws SQLException {
        // Unlike buildIfNotExits, this passes SQLException on to the caller.
        SessionManagerAccessor.getSessionManager().createOrUpdate(this);
        return this;
    }

    /**
     * 通知自身状态更新
     *
     * @return 当前会话
     */
    public IMSession notifyChanged() {
        SessionManagerAccessor.getSessionManager().notifyChanged(this);
        return this;
    }

    public String getPushsound() {
        return pushsound;
    }

    public void setPushsound(String pushsound) {
        this.pushsound = pushsound;
    }

    @Override
    public String toString() {
        // Gson skips transient fields, so the tags are left out, while message, extraMap,
        // pushsound and isNew are included.
        return getGson().toJson(this);
    }

    @Override
    public int hashCode() {
        // Combines the same persisted fields that equals compares; message, isNew, pushsound,
        // extraMap and the tags are left out. Below the KitKat API level it falls back to the
        // inherited hash.
        if(AndroidManagerAccessor.getAndroidManager().sdkInt() >= AndroidManagerAccessor.getAndroidManager().sdkKitkat()){
            return AndroidManagerAccessor.getAndroidManager().hash(
                    id,
                    sid,
                    name,
                    uid,
                    last,
                    serviceNo,
                    groupId,
                    isShown,
                    extra,
                    isTop,
                    unread,
                    hasAt,
                    aidType,
                    mute,
                    weight,
                    subTitle,
                    draft,
                    msgId,
                    msgSendState,
                    icon,
                    flags,
                    sidType
            );
        }else{
            return super.hashCode();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj ==null){
            return false;
        }
        if (obj ==this){
            return true;
        }
        // An exact class check, so subclasses are never equal to an IMSession.
        if (obj.getClass()!=IMSession.class){
            return false;
        }
        IMSession session = (IMSession) obj;
        // Null-safe string comparisons over the persisted columns; runtime-only fields do not
        // affect equality.
        return id == session.getId() &&
                ImTextUtils.equals(sid, session.getSid())&&
                ImTextUtils.equals(name, session.getName())&&
                ImTextUtils.equals(uid, session.getUid())&&
                last == session.getLast()&&
                ImTextUtils.equals(serviceNo, session.getServiceNo())&&
                ImTextUtils.equals(getGroupId(), session.getGroupId()) &&
                isShown == session.isShown()&&
                ImTextUtils.equals(extra, session.getExtra()) &&
                isTop() == session.isTop() &&
                unread == session.getUnread() &&
                hasAt == session.isHasAt() &&
                aidType == session.getAidType() &&
                mute == session.isMute() &&
                weight == session.weight &&
                ImTextUtils.equals(subTitle, session.getSubTitle()) &&
                ImTextUtils.equals(draft, session.getDraft()) &&
                msgId == session.getMsgId() &&
                msgSendState == session.getMsgSendState()&&
                flags == session.getFlags()&&
                ImTextUtils.equals(icon, session.getIcon())&&
                sidType == session.sidType;

    }

    /**
     * Calls serial() on each element in iteration order; the collection and its elements must be
     * non-null.
     */
    public static void serial(Collection<IMSession> conversations) {
        for (IMSession conversation : conversations) {
            conversation.serial();
        }
    }

    public int getSidType() {
        return sidType;
    }

    public void setSidType(int sidType) {
        this.sidType = sidType;
    }

    /**
     * Asks the session manager whether this sid belongs to the group aggregate.
     */
    public boolean inGroupAid(){
        return SessionManagerAccessor.getSessionManager().inGroupAid(sid);
    }

    /**
     * Asks the session manager whether this sid belongs to the service-number aggregate.
     */
    public boolean inSNAid(){
        return SessionManagerAccessor.getSessionManager().inSNAid(sid);
    }


}
