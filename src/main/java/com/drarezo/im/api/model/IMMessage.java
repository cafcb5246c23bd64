/*
 * Models one chat message as a row of the ORMLite "Message" table and as a Gson-serializable
 * object, with the raw content kept as a JSON string in body. serial() looks at type and subType
 * and parses body into one cached Element field, or into a cached JsonElement. Each parser runs
 * only while its target is still null, so repeat calls cost nothing. A transient map keyed by
 * resource ids caches the parsed body and the local-extension map between calls. Mentions and read
 * receipts are stored as parallel JSON arrays of ids and app keys, which addReadIds checks through
 * containAtId and containRead before it appends.
 */
package com.drarezo.im.api.model;

import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.drarezo.im.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.utils.AllToIntJsonDeserializer;
import com.drarezo.im.utils.AllToStringTypeAdapter;
import com.drarezo.im.utils.TimestampTypeAdapter;

import app.im.manager.LogManagerAccessor;
import app.im.manager.SidManagerAccessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * #Message#消息实体类
 *
 */
@DatabaseTable(tableName = "Message")
//type 0 send_success,1:send_fail,2:sending,3:recall
public class IMMessage extends BaseDaoEnabled<IMMessage, String> implements MessageBase, Serializable, Cloneable {
    /**
     * Fixed so that the Java serialization stream written and read back by deepClone matches the
     * class version. A different value in a stream written elsewhere would make readObject fail.
     */
    public static final long serialVersionUID = 2620657919916407975L;
    /**
     * One Gson instance shared by all messages and by every Element's toJson and toString. getGson
     * builds it lazily, and setGson replaces it for everyone.
     */
    public static Gson gson;
    /**
     * Raw message content. serial(), getBodyElement and every serialElement method parse this
     * string, so changing it does not refresh anything already cached from it.
     */
    @JsonAdapter(AllToStringTypeAdapter.class)
    @DatabaseField(columnName = "body", dataType = DataType.LONG_STRING)
    public String body;
    /**
     * Assigned by ORMLite on insert, so it stays 0 on a message that was never saved. equals only
     * trusts values above 0 and otherwise compares mid.
     */
    @DatabaseField(generatedId = true, columnName = "id", canBeNull = false)
    public int generatedDbId;//本地数据库自增长id
    /**
     * Indexed column. isCrossDomain and isPcMessage pass it to the sid manager to classify the
     * session.
     */
    @DatabaseField(columnName = "sId", indexName = "Message_sid_idx", index = true)
    public String sId;
    @DatabaseField(columnName = "fId")
    public String fId;
    @DatabaseField(columnName = "fName")
    public String fName;
    /**
     * Resolved through MessageType.getType. Together with subType it selects the parser that
     * serial() runs.
     */
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField(columnName = "subType")
    public int subType;
    @DatabaseField(columnName = "toId")
    public String toId;
    /**
     * Converted to DeliveryState by getDeliveryStateType, which indexes the enum by position. Any
     * number outside 0..11 reads as MSG_SEND_SUCCESS.
     */
    @DatabaseField(columnName = "msgDeliveryState", dataType = DataType.INTEGER, width = 1)
    public int msgDeliveryState;//消息状态
    @DatabaseField(columnName = "msgDownloadState")
    public String msgDownloadState = "";//下载状态
    @DatabaseField(columnName = "msgIsRemoteRead", dataType = DataType.INTEGER, width = 1)
    public int msgIsRemoteRead;//消息是否已被远程读。
    @DatabaseField(columnName = "isLocalRead", dataType = DataType.INTEGER, width = 1)
    public int isLocalRead;//消息本地是否已读。
    @DatabaseField(columnName = "isAtMe", dataType = DataType.INTEGER, width = 1)
    public int isAtMe;//是否定向我
    /**
     * JSON array of mentioned user ids, stored as a string. Entry i pairs with entry i of
     * atAppkeys.
     */
    @DatabaseField(columnName = "atIds")
    @JsonAdapter(AllToStringTypeAdapter.class)
    public String atIds;//@ids
    @DatabaseField(columnName = "atAppkeys")
    @JsonAdapter(AllToStringTypeAdapter.class)
    public String atAppkeys;//@appkeys
    /**
     * JSON array of ids that have read a mention. addReadIds appends here and to readAppkeys
     * together, so the two arrays keep matching indexes.
     */
    @DatabaseField(columnName = "readIds")
    @JsonAdapter(AllToStringTypeAdapter.class)
    public String readIds;//@ids read
    @DatabaseField(columnName = "readAppkeys")
    @JsonAdapter(AllToStringTypeAdapter.class)
    public String readAppkeys;//app keys read
    @DatabaseField(columnName = "msgIsDeleted", dataType = DataType.INTEGER, width = 1)
    public int msgIsDeleted;//是否被服务端删除
    @DatabaseField(columnName = "fApp")
    public String fApp;
    @DatabaseField(columnName = "app_key")
    public String app_key;
    /**
     * May hold seconds or milliseconds. getMillisTimestamp tells the two apart by magnitude.
     */
    @DatabaseField(columnName = "timestamp")
    @JsonAdapter(TimestampTypeAdapter.class)
    public long timestamp;
    /**
     * Not a database column, and skipped when getGson serializes. getMillisTimestamp divides it by
     * 1000 before adding it to a seconds-based timestamp that has been turned into milliseconds.
     */
    public long timestamp_u;
    @DatabaseField(columnName = "push")
    public String push = "";
    @DatabaseField(columnName = "setting")
    public String setting = "";
    @DatabaseField(columnName = "remoteExt")
    public String remoteExt = "";
    @DatabaseField(columnName = "scene")
    public String scene;//消息场景
    @DatabaseField(columnName = "msgLocalExt")
    public String msgLocalExt = "";//消息Ext。
    @DatabaseField(columnName = "msgState")
    public String msgState = "";//消息状态
    /**
     * Set at construction from wall-clock milliseconds followed by nanoTime digits.
     * generateLocalMid replaces it with nanoTime digits only.
     */
    @DatabaseField(columnName = "msgLocalSeq")
    public String msgLocalSeq = "";// 消息本地唯一id
    @DatabaseField(columnName = "visible", dataType = DataType.INTEGER, width = 1)
    public int visible = 1; //消息是否可见
    /**
     * 消息全局唯一ID
     */
    @DatabaseField(columnName = "mid", uniqueIndex = true, uniqueIndexName = "Message_mid_idx")
    public String mid;
    @DatabaseField(columnName = "forwardId")
    public String forwardId = "";
    /**
     * Bit set. addFlags ORs bits in, and withFlag requires every requested bit to be set.
     */
    @DatabaseField(columnName = "flags")
    public int flags; //按位来进行消息标记
    /**
     * In-memory only, since it has no DatabaseField. It starts at 1 and setProcess annotates a 0
     * to 1 range.
     */
    public float process = 1;//文件上传下载进度
    @DatabaseField(columnName = "sq")
    public int sq;//消息序号

    /**
     * Transient, so deepClone returns it as null, and Gson's default modifier rules leave it out
     * of JSON.
     */
    public transient Object mTag = null;//数据缓存
    @DatabaseField(columnName = "fromDB", dataType = DataType.INTEGER, width = 1)
    public int fromDB;//缓存标志
    //消息扩展内容
    @Until(1.0)
    public ElementGroupBulletin elementGroupBulletin; // 群公告解析缓存
    @Until(1.0)
    public ElementShareInfo elementShareInfo;// 消息分享解析缓存
    @Until(1.0)
    public ElementSplitLucyMoney elementSplitLucyMoney;// 红包解析缓存
    @Until(1.0)
    public ElementLuckyMoney elementLuckyMoney;// 红包解析缓存
    @Until(1.0)
    public ElementLocation elementLocation;
    @Until(1.0)
    public ElementTaskmng elementTaskmng;
    @Until(1.0)
    public ElementMergeMsg elementMergeMsg;
    @Until(1.0)
    public List<ElementRichText> elementContents;
    @Until(1.0)
    public ElementMideaCall elementMideaCall;
    //推送扩展内容
    public SessionServicePushInfo elementPushInfo;

    /**
     * This field and the four after it have no DatabaseField, so they exist only in memory and in
     * JSON.
     */
    public String elementFilename;
    public String shortText; // 预览推送短消息
    public boolean isOffline;//是否是离线消息
    public boolean isThum;//是否是缩略图
    public String pushsound; // 本地数据库不用存

    @Deprecated
    public int talkerId;

    /**
     * Cache keyed by resource ids. It holds the parsed body (msg_body_element) and the
     * local-extension map (msg_local_extra). It is created on the first keyed setTag and, being
     * transient, is dropped by deepClone.
     */
    public transient Map<Integer, Object> mKeyedTags;

    /**
     * Gives each new instance a local identity. With milliseconds 1000 and nanoTime 42,
     * msgLocalSeq is "100042" and mid is "local:100042". Rows loaded from the database or JSON
     * then overwrite both with stored values.
     */
    public IMMessage() {
        msgLocalSeq = System.currentTimeMillis() + String.valueOf(System.nanoTime());
        mid = "local:" + msgLocalSeq;
    }

    /**
     * The exclusion strategy applies to serialization only. When writing, it skips just
     * timestamp_u, while parsing still reads it. Once setGson has run, this returns that instance
     * instead of building the default.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    if ("timestamp_u".equals(f.getName())) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();

        }
        return gson;
    }

    /**
     * Replaces the shared instance for all messages and elements. Passing null makes the next
     * getGson rebuild the default.
     */
    public static void setGson(Gson gson) {
        IMMessage.gson = gson;
    }

    /**
     * 判断消息是否是本地消息
     */
    public static boolean isLocalMsg(IMMessage msg) {
        return ImTextUtils.isEmpty(msg.getMid()) || msg.getMid().startsWith("local:");
    }

    /**
     * Reads the object under "team_bulletin" in body. Any failure, such as a non-object body, is
     * logged and leaves the field null, so a later serial() call tries again.
     */
    private void serialElementBulletin() {
        try {
            if (elementGroupBulletin == null) {
                JsonElement conferenceInfo = (new JsonParser()).parse(getBody());
                JsonObject conferenceContent = conferenceInfo.getAsJsonObject().getAsJsonObject("team_bulletin");
                elementGroupBulletin = getGson().fromJson(conferenceContent, ElementGroupBulletin.class);
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    /**
     * Parses the whole body as a location. Unlike the bulletin parser, exceptions from this and
     * the following serialElement methods propagate to serial()'s catch.
     */
    private void serialElementLocation() {
        if (elementLocation == null) {
            elementLocation = getGson().fromJson(getBody(), ElementLocation.class);
        }
    }

    private void serialElementMergeMsg() {
        if (elementMergeMsg == null) {
            elementMergeMsg = getGson().fromJson(getBody(), ElementMergeMsg.class);
        }
    }

    private void serialElementMideaCall() {
        if (elementMideaCall == null) {
            elementMideaCall = getGson().fromJson(getBody(), ElementMideaCall.class);
        }
    }

    private void serialElementRedPack() {
        if (elementLuckyMoney == null) {

            elementLuckyMoney = getGson().fromJson(getBody(), ElementLuckyMoney.class);

        }
    }

    /**
     * Body is a JSON array here, so the TypeToken keeps the element type as ElementRichText
     * instead of Gson's default maps.
     */
    private void serialElementRichText() {
        if (elementContents == null) {
            Type type = new TypeToken<List<ElementRichText>>() {
            }.getType();
            elementContents = getGson().fromJson(getBody(), type);
        }
    }

    private void serialElementShareInfo() {
        if (elementShareInfo == null) {
            elementShareInfo = getGson().fromJson(getBody(), ElementShareInfo.class);
        }
    }

    private void serialElementSplitRedPack() {
        if (elementSplitLucyMoney == null) {
            elementSplitLucyMoney = getGson().fromJson(getBody(), ElementSplitLucyMoney.class);

        }
    }

    private void serialElementTaskmng() {
        if (elementTaskmng == null) {
            elementTaskmng = getGson().fromJson(getBody(), ElementTaskmng.class);
        }
    }

    /**
     * Allocates the map on first use with room for the two tags this class stores itself.
     */
    private void setKeyedTag(int key, Object tag) {
        if (mKeyedTags == null) {
            mKeyedTags = new HashMap<Integer, Object>(2);
        }
        mKeyedTags.put(key, tag);
    }

    /**
     * Returns this so calls can be chained. For example, flags 0b001 with addFlags(0b100) becomes
     * 0b101.
     */
    public IMMessage addFlags(int flags) {
        this.flags = this.flags | flags;
        return this;
    }

    /**
     * @param username username at {@link #atIds}
     * @return true 添加成功,false 没有add成功
     */
    public boolean addReadIds(String username, @Nullable String appKey) {
        //不是属于atMe 或者已经包含了某read appkey
        if (!containAtId(username, appKey) || containRead(username, appKey)) {
            return false;
        }
        if (ImTextUtils.isEmpty(appKey)) {
            appKey = MIMClient.getAppKey();
        }
        // Gson returns null for a null string, which the next lines turn into empty lists.
        ArrayList<String> readIdArray = getGson().fromJson(readIds, ArrayList.class);
        ArrayList<String> readAppKeyArray = getGson().fromJson(readAppkeys, ArrayList.class);
        if (readIdArray == null) {
            readIdArray = new ArrayList<>();
        }
        if (readAppKeyArray == null) {
            readAppKeyArray = new ArrayList<>();
        }

        readIdArray.add(username);
        readAppKeyArray.add(appKey);

        readIds = getGson().toJson(readIdArray);
        readAppkeys = getGson().toJson(readAppKeyArray);
        return true;
    }

    /**
     * The cheap substring test rejects most ids before any JSON is parsed, and the parsed array
     * then confirms an exact entry using the first matching index. A missing or too-short app key
     * array, or an empty entry, counts as the client's key. For example, atIds ["u1","u2"] with
     * atAppkeys ["k1"]: containAtId("u2","k0") hits index 1, which is past the end, so it compares
     * client key k0 with k0 and returns true. Any parse failure is logged and yields false.
     */
    public boolean containAtId(String uid, @Nullable String appkey) {
        if (atIds == null || !atIds.contains(uid)) {
            return false;
        }
        try {
            ArrayList<String> atIdArray = getGson().fromJson(atIds, ArrayList.class);
            ArrayList<String> atAppKeyArray = getGson().fromJson(atAppkeys, ArrayList.class);

            int index = atIdArray.indexOf(uid);
            //没有找到这个atid
            if (index < 0) {
                return false;
            }
            if (ImTextUtils.isEmpty(appkey)) {
                appkey = MIMClient.getAppKey();
            }

            if (atAppKeyArray == null || atAppKeyArray.isEmpty() || index >= atAppKeyArray.size()) {
                //没带appkey字段，采用默认appkey
                return ImTextUtils.equals(MIMClient.getAppKey(), appkey);
            }
            String appkeyofat = atAppKeyArray.get(index);
            if (ImTextUtils.isEmpty(appkeyofat)) {
                appkeyofat = MIMClient.getAppKey();
            }
            return ImTextUtils.equals(appkeyofat, appkey);
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return false;
    }

    /**
     * Same matching rules as containAtId, applied to readIds and readAppkeys, so a defaulted app
     * key on one side matches the client key on the other.
     */
    public boolean containRead(String uid, @Nullable String appkey) {
        if (readIds == null || !readIds.contains(uid)) {
            return false;
        }
        try {
            ArrayList<String> atIdArray = getGson().fromJson(readIds, ArrayList.class);
            ArrayList<String> atAppKeyArray = getGson().fromJson(readAppkeys, ArrayList.class);

            int index = atIdArray.indexOf(uid);
            //没有找到这个atid
            if (index < 0) {
                return false;
            }
            if (ImTextUtils.isEmpty(appkey)) {
                appkey = MIMClient.getAppKey();
            }

            if (atAppKeyArray == null || atAppKeyArray.isEmpty() || index >= atAppKeyArray.size()) {
                //没带appkey字段，采用默认appkey
                return ImTextUtils.equals(MIMClient.getAppKey(), appkey);
            }
            String appkeyofat = atAppKeyArray.get(index);
            if (ImTextUtils.isEmpty(appkeyofat)) {
                appkeyofat = MIMClient.getAppKey();
            }
            return ImTextUtils.equals(appkeyofat, appkey);
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return false;
    }

    /**
     * Copies through Java serialization, so nested elements and lists are new objects while
     * transient mTag and mKeyedTags come back null. Any non-serializable value reachable from a
     * field makes writeObject throw to the caller.
     */
    public IMMessage deepClone() throws Exception {

        // 将对象写到流里
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = new ObjectOutputStream(bo);
        oo.writeObject(this);

        // 从流里读出来
        ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
        ObjectInputStream oi = new ObjectInputStream(bi);
        return (IMMessage) (oi.readObject());
    }

    /**
     * Two messages are equal when both share a saved database id, which is at least 1, or share a
     * non-empty mid. So an unsaved copy and its saved row still match by mid.
     */
    @Override
    public boolean equals(Object obj) {
        //数据库id相同 ,数据库设置id的不能小于等于0 ，最小值为1
        if (obj instanceof IMMessage) {
            if (generatedDbId > 0 && generatedDbId == ((IMMessage) obj).generatedDbId) {
                return true;
            }

            if (!ImTextUtils.isEmpty(mid) && ImTextUtils.equals(mid, ((IMMessage) obj).mid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses mid only. Messages with a null mid all hash to 0.
     */
    @Override
    public int hashCode() {
        return mid == null ? 0 : mid.hashCode();
    }

    /**
     * Uses nanoTime alone, unlike the constructor. A nanoTime of 42 gives mid "local:42".
     */
    public void generateLocalMid() {
        msgLocalSeq = String.valueOf(System.nanoTime());
        mid = "local:" + msgLocalSeq;
    }

    public String getApp_key() {
        return app_key;
    }

    public String getAtAppkeys() {
        return atAppkeys;
    }

    /**
     * 消息定向的ids
     *
     * @return
     */
    public String getAtIds() {
        return atIds;
    }

    public String getBody() {
        return body;
    }

    /**
     * Parses body once and caches the result under msg_body_element. Any parse exception returns
     * null and caches nothing, so the next call parses again. setBody does not clear this tag.
     */
    @Nullable
    public JsonElement getBodyElement() {
        try {
            JsonElement tmp = (JsonElement) getTag(R.id.msg_body_element);
            if (tmp == null) {
                tmp = new JsonParser().parse(getBody());
                setTag(R.id.msg_body_element, tmp);
            }

            return tmp;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For example, state 3 maps to MSG_RECALL, and 12 or -1 falls back to MSG_SEND_SUCCESS.
     */
    public DeliveryState getDeliveryStateType() {
        return DeliveryState.getStateType(msgDeliveryState);
    }

    public List<ElementRichText> getElementContents() {
        return elementContents;
    }

    public ElementGroupBulletin getElementGroupBulletin() {
        return elementGroupBulletin;
    }

    public ElementLocation getElementLocation() {
        return elementLocation;
    }

    public ElementLuckyMoney getElementLuckyMoney() {
        return elementLuckyMoney;
    }

    public ElementMergeMsg getElementMergeMsg() {
        return elementMergeMsg;
    }

    public ElementMideaCall getElementMideaCall() {
        return elementMideaCall;
    }

    public SessionServicePushInfo getElementPushInfo() {
        return elementPushInfo;
    }

    public ElementShareInfo getElementShareInfo() {
        return elementShareInfo;
    }

    public ElementSplitLucyMoney getElementSplitLucyMoney() {
        return elementSplitLucyMoney;
    }

    public ElementTaskmng getElementTaskmng() {
        return elementTaskmng;
    }

    public String getFId() {
        return fId;
    }

    public String getFName() {
        return fName;
    }

    public int getFlags() {
        return flags;
    }

    public String getForwardId() {
        return forwardId;
    }

    public void setForwardId(String forwardId) {
        this.forwardId = forwardId;
    }

    public int getFromDB() {
        return fromDB;
    }

    public void setFromDB(int fromDB) {
        this.fromDB = fromDB;
    }

    public int getId() {
        return generatedDbId;
    }

    public void setId(int id) {
        this.generatedDbId = id;
    }

    /**
     * 0/1
     *
     * @return
     */
    public int getIsAtMe() {
        return isAtMe;
    }

    public void setIsAtMe(int isAtMe) {
        this.isAtMe = isAtMe;
    }

    /**
     * 0/1
     *
     * @return
     */
    public int getIsLocalRead() {
        return isLocalRead;
    }

    public void setIsLocalRead(int isLocalRead) {
        this.isLocalRead = isLocalRead;
    }

    public int getSq() {
        return sq;
    }

    public void setSq(int sq) {
        this.sq = sq;
    }

    /**
     * 一条消息的扩展字段，用来存储本地状态相关的字段数据
     * 为Map组成的json字符串
     *
     * @return 返回原始数据，理论上不应该被修改
     */
    public String getMsgLocalExt() {
        return msgLocalExt;
    }

    /**
     * Dropping the cached map forces getLocalExtMap to parse the new string on its next call, so
     * the cache and the string stay in step.
     */
    public void setMsgLocalExt(String msgLocalExt) {
        this.msgLocalExt = msgLocalExt;
        if (mKeyedTags != null) {
            mKeyedTags.remove(R.id.msg_local_extra);
        }
    }

    @NonNull
    private Map<String, String> getLocalExtMap() {
        Map<String, String> map = null;
        if (!ImTextUtils.isEmpty(getMsgLocalExt())) {
            try {
                map = (Map<String, String>) getTag(R.id.msg_local_extra);
                if (map == null) {
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    map = getGson().fromJson(getMsgLocalExt(), type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (map == null) {
            map = new HashMap<>();
        }
        setTag(R.id.msg_local_extra, map);
        return map;
    }


    /**
     * 以key,value对的形式写入本地扩展字段
     */
    public void setLocalExtValue(String... key) {
        if (key != null) {
            int step = 2;
            if (key.length % step != 0) {
                throw new RuntimeException(String.format("参数%s必须为key,value对，长度为%d非偶数", Arrays.toString(key), key.length));
            }

            Map<String, String> destinctMap = getLocalExtMap();
            for (int i = 0; i < key.length; ) {
                String k = key[i];
                String v = key[i + 1];
                destinctMap.put(k, v);
                i = i + step;
            }
            setMsgLocalExt(getGson().toJson(destinctMap));
        }
    }

    @Nullable
    public String getLocalExtValue(String key) {
        return getLocalExtMap().get(key);
    }

    public MessageType.SubType getMessageSubType() {
        return MessageType.SubType.getSubType(type, subType);
    }

    public MessageType getMessageType() {
        return MessageType.getType(type);
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * The divisor 1000*1000*1000 still fits in an int. A quotient above 10 marks the value as
     * milliseconds: 2,000,000,000,000 gives 2000 and is returned unchanged. Seconds such as
     * 2,000,000,000 give 2, so the result is 2,000,000,000,000 plus timestamp_u/1000, where a
     * timestamp_u of 250000 adds 250 ms.
     */
    public long getMillisTimestamp() {
        long timeStampFloat = timestamp / (1000 * 1000 * 1000);
        if (timeStampFloat > 10) {
            return timestamp;
        }
        //秒级时间戳转换为毫秒
        return timestamp * 1000 + (timestamp_u / 1000);
    }

    public int getMsgDeliveryState() {
        return msgDeliveryState;
    }

    public void setMsgDeliveryState(int msgDeliveryState) {
        this.msgDeliveryState = msgDeliveryState;
    }

    public String getMsgDownloadState() {
        return msgDownloadState;
    }

    public void setMsgDownloadState(String msgDownloadState) {
        this.msgDownloadState = msgDownloadState;
    }

    public int getMsgIsDeleted() {
        return msgIsDeleted;
    }

    public void setMsgIsDeleted(int msgIsDeleted) {
        this.msgIsDeleted = msgIsDeleted;
    }

    //==========msgIsRemoteRead==========
    public int getMsgIsRemoteRead() {
        return msgIsRemoteRead;
    }

    public void setMsgIsRemoteRead(int msgIsRemoteRead) {
        this.msgIsRemoteRead = msgIsRemoteRead;
    }

    public String getMsgLocalSeq() {
        return msgLocalSeq;
    }

    public void setMsgLocalSeq(String localSeq) {
        this.msgLocalSeq = localSeq;
    }

    public String getMsgState() {
        return msgState;
    }

    public void setMsgState(String msgState) {
        this.msgState = msgState;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public float getProcess() {
        return process;
    }

    /**
     * The range annotation is only a lint hint. Nothing here clamps the value.
     */
    public void setProcess(@FloatRange(from = 0.0, to = 1) float process) {
        this.process = process;
    }

    public String getPush() {
        return push;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getPushsound() {
        return pushsound;
    }

    /**
     * 消息推送音
     */
    public void setPushsound(String defaultSound) {
        this.pushsound = defaultSound;
    }

    /**
     * @return
     * @see {@link ArrayList}
     */
    public String getReadAppkeys() {
        return readAppkeys;
    }

    public void setReadAppkeys(String readAppkeys) {
        this.readAppkeys = readAppkeys;
    }

    /**
     * @return
     * @see {@link ArrayList}
     */
    public String getReadIds() {
        return readIds;
    }

    public void setReadIds(String readIds) {
        this.readIds = readIds;
    }

    public String getRemoteExt() {
        return remoteExt;
    }

    public void setRemoteExt(String remoteExt) {
        this.remoteExt = remoteExt;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sid) {
        this.sId = sid;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getSetting() {
        return setting;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object obj) {
        mTag = obj;
    }

    public int getTalkerId() {
        return talkerId;
    }

    public void setTalkerId(int talkerId) {
        this.talkerId = talkerId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp_u() {
        return timestamp_u;
    }

    public void setTimestamp_u(long timestamp_u) {
        this.timestamp_u = timestamp_u;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVisible() {
        return visible;
    }

    /**
     * 1：消息可见，0：消息不可见
     *
     * @param visible
     */
    public void setVisible(@IntRange(from = 0, to = 1) int visible) {
        this.visible = visible;
    }

    /**
     * Fills at most one cache per call, chosen by type and subType. Chat subtypes without a
     * dedicated element fall back to the cached JsonElement, and other type and subtype pairs
     * parse nothing. Any exception, including a null subtype reaching a switch, is printed and
     * swallowed, so a failed parse leaves the cache null.
     */
    public void serial() {
        try {
            if (getMessageType() == MessageType.MESSAGE_CHAT) {
                MessageType.SubType st = getMessageSubType();
                switch (st) {
                    case MESSAGE_CHAT_LOCATION:
                        serialElementLocation();
                        break;
                    case MESSAGE_CHAT_TASKMNG:
                    case MESSAGE_CHAT_TASK_NOTICE:
                        serialElementTaskmng();
                        break;
                    case MESSAGE_CHAT_RICHTEXT:
                        serialElementRichText();
                        break;
                    case MESSAGE_CHAT_SHARE:
                        serialElementShareInfo();
                        break;
                    case MESSAGE_CHAT_TELEPHONE:
                        serialElementMideaCall();
                        break;
                    case MESSAGE_CHAT_RED_PACKET:
                        serialElementRedPack();
                        break;
                    case MESSAGE_CHAT_RED_PACKET_TIP:
                        serialElementSplitRedPack();
                        break;
                    case MESSAGE_CHAT_MERGE:
                        serialElementMergeMsg();
                        break;
                    default:
                        //其他未做预解析
                        getBodyElement();
                        break;
                }
            } else if (getMessageType() == MessageType.MESSAGE_OTHER) {
                if (elementPushInfo == null) {
                    elementPushInfo = getGson().fromJson(getBody(), SessionServicePushInfo.class);
                }
            } else if (getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
                MessageType.SubType subType = getMessageSubType();
                switch (subType) {
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                        serialElementSplitRedPack();
                        break;
                }
            } else if (getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP) {
                MessageType.SubType subType = getMessageSubType();
                switch (subType) {
                    case MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED:
                        serialElementBulletin();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setApp_key(String appKey) {
        this.app_key = appKey;
    }

    public void setAtAppkeys(String atAppkey) {
        this.atAppkeys = atAppkey;
    }

    public void setAtIds(String atIds) {
        this.atIds = atIds;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setElementContents(List<ElementRichText> elementContents) {
        this.elementContents = elementContents;
    }

    public void setElementGroupBulletin(ElementGroupBulletin elementGroupBulletin) {
        this.elementGroupBulletin = elementGroupBulletin;
    }

    public void setElementLocation(ElementLocation elementLocation) {
        this.elementLocation = elementLocation;
    }

    public void setElementLuckyMoney(ElementLuckyMoney elementLuckyMoney) {
        this.elementLuckyMoney = elementLuckyMoney;
    }

    public void setElementMergeMsg(ElementMergeMsg elementMergeMsg) {
        this.elementMergeMsg = elementMergeMsg;
    }

    public void setElementMideaCall(ElementMideaCall elementMideaCall) {
        this.elementMideaCall = elementMideaCall;
    }

    public void setElementPushInfo(SessionServicePushInfo elementPushInfo) {
        this.elementPushInfo = elementPushInfo;
    }

    public void setElementShareInfo(ElementShareInfo elementShareInfo) {
        this.elementShareInfo = elementShareInfo;
    }

    public void setElementSplitLucyMoney(ElementSplitLucyMoney elementSplitLucyMoney) {
        this.elementSplitLucyMoney = elementSplitLucyMoney;
    }

    public void setElementTaskmng(ElementTaskmng elementTaskmng) {
        this.elementTaskmng = elementTaskmng;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Only sessions whose sid type is CONTACT can be cross-domain, and the rest return false. With
     * one of fApp or app_key empty, the other is compared with the client key. With both set, they
     * are compared with each other, and with both empty the result is false.
     */
    public boolean isCrossDomain() {
        String crossDomainAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sId);
        if (SidManagerAccessor.getSidManager().getType(sId, crossDomainAppkey, MIMClient.getAppKey()) == SidType.CONTACT) {
            if (ImTextUtils.isEmpty(fApp) && ImTextUtils.isEmpty(app_key)) {
                return false;
            }
            if (ImTextUtils.isEmpty(fApp) && !ImTextUtils.isEmpty(app_key)) {
                return !ImTextUtils.equals(MIMClient.getAppKey(), app_key);
            }
            if (!ImTextUtils.isEmpty(fApp) && ImTextUtils.isEmpty(app_key)) {
                return !ImTextUtils.equals(MIMClient.getAppKey(), fApp);
            }
            return !ImTextUtils.equals(fApp, app_key);
        }
        return false;
    }

    public boolean isFileType() {
        return MessageType.isFileType(getMessageSubType());
    }

    /**
     * Looks only at the argument, not at this message. It is true when the string equals
     * "imconsole".
     */
    public boolean isFromImConsole(String from) {
        try {
            return !ImTextUtils.isEmpty(from) && ImTextUtils.equals(from, "imconsole");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Delegates to the sid manager, passing the cross-domain app key looked up for this session.
     */
    public boolean isPcMessage() {
        String crossDomainAppkey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sId);
        return SidManagerAccessor.getSidManager().isFileTransfer(sId, crossDomainAppkey, MIMClient.getAppKey());
    }

    /**
     * Java binds && tighter than ||, so this is a recalled delivery state, or else a normal
     * notification whose subtype is the P2P cancel.
     */
    public boolean isRecalled() {
        return getMsgDeliveryState() == DeliveryState.MSG_RECALL.getState()
                || getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL
                && getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL;
    }

    /**
     * Needs fId to match the logged-in username, with case ignored when both are non-null, and the
     * scene must not be "p2p_mobile". When fApp is set, it must also equal the client app key,
     * otherwise the result is false. Any exception yields false.
     */
    public boolean isSender() {
        boolean isSender = false;
        try {
            if (MIMClient.getUsername() != null && fId != null) {
                if (ImTextUtils.equals(MIMClient.getUsername().toLowerCase(), fId.toLowerCase()) && !ImTextUtils.equals(scene, "p2p_mobile"))
                    isSender = true;
                if (null != fApp) {
                    if (isSender && TextUtils.equals(fApp, MIMClient.getAppKey())) {
                        //sdk的消息发送自己fId
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return isSender;
                }
            }
            // Reached only when the username or fId is null, so the comparison here is exact, with
            // no case folding.
            if (ImTextUtils.equals(MIMClient.getUsername(), fId) && !ImTextUtils.equals(scene, "p2p_mobile"))
                isSender = true;
            if (null != fApp) {
                if (isSender && TextUtils.equals(fApp, MIMClient.getAppKey())) {
                    //sdk的消息发送自己fId
                    isSender = true;
                } else {
                    isSender = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isSender;
    }

    public boolean isThum() {
        return isThum;
    }

    public void setThum(boolean thum) {
        isThum = thum;
    }

    public String getfApp() {
        return fApp;
    }

    public void setfApp(String fApp) {
        this.fApp = fApp;
    }

    @NonNull
    @Override
    public String toString() {
        // Produces JSON through the shared Gson, so the exclusion for timestamp_u and any instance
        // installed by setGson apply here too.
        return getGson().toJson(this);
    }

    /**
     * Every bit of flag must be set. With flags 0b101, withFlag(0b100) is true and withFlag(0b110)
     * is false, while withFlag(0) is always true.
     */
    public boolean withFlag(int flag) {
        return (flags & flag) == flag;
    }

    @Override
    public IMMessage clone() {
        IMMessage m = null;
        try {
            m = (IMMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen
            e.printStackTrace();
            return null;
        }

        return m;
    }

    /**
     * Returns null when nothing has been stored yet, since the map is only created by the first
     * keyed setTag.
     */
    public Object getTag(int key) {
        if (null != mKeyedTags) {
            return mKeyedTags.get(key);
        }
        return null;
    }

    public void setTag(int key, Object tag) {
        setKeyedTag(key, tag);
    }

    /**
     * 消息Body基类实体
     *
     */
    public static class Element implements Serializable {

        public Element() {
        }

        public String toJson() {
            return getGson().toJson(this);
        }

        @Override
        public String toString() {
            return getGson().toJson(this);
        }
    }

    /**
     * 合并消息
     *
     */
    public static class ElementMergeMsg extends ArrayList<IMMessage> {

        public ElementMergeMsg() {
        }

        public String toJson() {
            return getGson().toJson(this);
        }

        @Override
        public String toString() {
            return getGson().toJson(this);
        }
    }

    /**
     * 群公告实体
     *
     */
    public static class ElementGroupBulletin extends Element implements Serializable {
        public String content;
        public String account;
    }

    /**
     * 通话实体
     *
     */
    public static class ElementMideaCall extends Element implements Serializable {
        public String messageType;
        public String peerJid;
        public String callJidArray;
        public String toJid;
        public String groupJid;
        public String groupName;
        public String conferenceId;
        public String describe;
        public String sendTime;
        public String sendId;
        public String addJidArray;
        public String groupCall;
    }

    /**
     * 分享消息实体
     *
     */
    public static class ElementShareInfo extends Element implements Serializable {
        public String title;
        public String subTitle;
        public String action;
        public String sid;
        public String actionType;
        public String url;
        public String imageUrl;
        public String sharePageTitle;
        public String widgetId;
        public String sendJid;
        /**
         * Stays "0" when the JSON has no shareRange, because Gson uses the implicit no-arg
         * constructor and keeps the initializer.
         */
        public String shareRange = "0";
        @JsonAdapter(AllToStringTypeAdapter.class)
        public String widgetExtra;
    }

    /**
     * 任务实体
     *
     */
    public static class ElementTaskmng extends Element implements Serializable {
        public static final String TASK = "TASK";
        public static final String TASK_COMMENT = "TASK_COMMENT";
        public static final String TASK_UPDATE = "TASK_UPDATE";
        public static final String SHARE_WEEKLY = "SHARE_WEEKLY";
        public static final String SHARE_DAILY = "SHARE_DAILY";
        public static final String SHARE_SAY = "SHARE_SAY";
        public static final String SHARE_COMMENT = "SHARE_COMMENT";


        public int bus_id;
        public String bus_type;
        public String title1;
        public String title2;
        public String url;
        public String scene;
        public List<String> atIds;
    }

    public static class ElementSplitLucyMoney extends Element implements Serializable {
        public String sid;
        public String uid;
        public String rid;
        public String sendToId;
        public String sendToName;
        public String splitName;
        public String splitId;
    }

    public static class ElementLuckyMoney extends Element implements Serializable {
        public int rid;
        public int sendRecordId;
        public int lmType;
        public String sendId;
        public String receiveId;
        public String message;
        public String reveiveIds;
    }

    public static class ElementRichText extends Element implements Serializable {
        public String type;
        public String text;

        public String fileKey;
        public String taskId;
        public String uid;
        public String bucketId;

        /**
         * Reads either "fname" or "fName" from JSON and always writes "fname".
         */
        @SerializedName(value = "fname", alternate = "fName")
        public String fname;
        public int fSize;

        @JsonAdapter(AllToIntJsonDeserializer.class)
        public int width;

        @JsonAdapter(AllToIntJsonDeserializer.class)
        public int height;

        /**
         * Starts at 1 like the message-level process field.
         */
        public float process = 1;
        // 以下是文本所用内容
        public int bold;
        public int underline;
        public int italic;
        public int strikeOut;


        /**
         * Prefers fileKey, then taskId. It returns null when both are empty.
         */
        public String getId() {
            if (!ImTextUtils.isEmpty(fileKey)) {
                return fileKey;
            }
            if (!ImTextUtils.isEmpty(taskId)) {
                return taskId;
            }
            return null;
        }


        /**
         * True only when fileKey is non-empty.
         */
        public boolean isV5() {
            // 用有没有fileKey字段判断是v5版本图片
            if (!ImTextUtils.isEmpty(fileKey)) {
                return true;
            }
            return false;
        }
    }

    public static class ElementLocation extends Element implements Serializable {
        public String desc;
        public String latitude;
        public String longitude;
    }

    /**
     * Numbers match the values stored in msgDeliveryState.
     */
    public enum DeliveryState {
        MSG_SEND_SUCCESS(0),
        MSG_SEND_FAILED(1),
        MSG_SENDING(2),
        MSG_RECALL(3),
        FILE_UPLOADING(4),
        FILE_UPLOAD_FAILED(5),
        FILE_DOWNLOADING(6),
        FILE_DOWNLOAD_FAILED(7),
        FILE_DOWNLOAD_PAUSE(8),
        FILE_SUCCESS(9),
        FILE_DOWNLOAD_OUT_OF_DATE(10),
        FILE_REMOTE_DELETE(11);

        public int state;

        DeliveryState(int state) {
            this.state = state;
        }

        public static DeliveryState getStateType(int state) {
            // Indexes by position rather than by the state field, so constants must stay declared
            // in numeric order from 0. Out-of-range input returns the first constant.
            return state < values().length && state >= 0 ? values()[state] : values()[0];
        }

        public int getState() {
            return state;
        }
    }
}
