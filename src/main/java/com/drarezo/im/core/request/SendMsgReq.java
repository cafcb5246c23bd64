/*
 * Builds the outgoing sendMsg request for the talk sid from an IMMessage. The constructor stamps
 * cid, sid and the caller's sq, then build copies the message into a SendMsg, wraps it in Data and
 * sets it as the request data. Which app keys are filled depends on the type the sid manager
 * returns. The body is kept as text or parsed into JSON according to message type and subtype. The
 * four JSON-encoded id lists are decoded to string arrays.
 */
package com.drarezo.im.core.request;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImTextUtils;

import app.im.manager.SidManagerAccessor;

public class SendMsgReq extends BaseInfo<SendMsgReq.Data> {

    /**
     * Unlike the team requests, which draw an sq from the sq manager, this one takes sq from the
     * caller. build runs last, so setData sees a fully filled message.
     */
    public SendMsgReq(IMMessage message,int sq){
        super();
        setCid("sendMsg");
        setSid("talk");
        setSq(sq);
        build(message);
    }


    private void build(IMMessage message) {
        Data data=new Data();
        SendMsg msg=new SendMsg();
        String crossDomainAppKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(message.getSId());
        String sid = MIMClient.getAppKey();
        // The cross-domain app key and the client's app key (held in the local named sid) both
        // feed the type lookup, so the same message sid can take either branch.
        switch (SidManagerAccessor.getSidManager().getType(message.getSId(), crossDomainAppKey, sid)) {
            case CONTACT:
                // Both app keys are set only if the message's app_key is non-empty, differs from
                // its fApp and differs from the client's key; otherwise fApp and appKey stay null
                // for contacts.
                if (!ImTextUtils.isEmpty(message.getApp_key()) && !ImTextUtils.equals(message.getfApp(), message.getApp_key()) && !ImTextUtils.equals(MIMClient.getAppKey(),message.getApp_key())) {
                    msg.fApp = MIMClient.getAppKey();
                    msg.appKey = message.getApp_key();
                }
                break;
            // Every non-contact type sends the client's app key as fApp and leaves appKey null.
            default:
                msg.fApp = MIMClient.getAppKey();
                break;
        }
        msg.sId = SidManagerAccessor.getSidManager().getOriginalSid(message.getSId());
        msg.scene = message.getScene();
        msg.fId = message.getFId();
        msg.fName = message.getFName();
        msg.toId = message.getToId();
        msg.forwardId = message.getForwardId();
        msg.type = message.getType();
        msg.subType = message.getSubType();
        try {
            // An empty body is never parsed, so body stays null. Message types other than chat and
            // normal notification also leave it null.
            if (!ImTextUtils.isEmpty(message.getBody())) {
                if (message.getMessageType() == MessageType.MESSAGE_CHAT) {
                    switch (message.getMessageSubType()) {
                        // These text-like subtypes send the body string unchanged.
                        case MESSAGE_CHAT_COMMON:
                        case MESSAGE_CHAT_TOMAN:
                        case MESSAGE_CHAT_BULLETIN:
                        case MESSAGE_CHAT_NON_TRACE_TEXT:
                            msg.body = message.getBody();
                            break;
                        // Rich text and merged messages must hold a JSON array, for example
                        // ["a","b"]. A JSON object here makes getAsJsonArray throw, and the catch
                        // below handles it.
                        case MESSAGE_CHAT_RICHTEXT:
                        case MESSAGE_CHAT_MERGE:
                            JsonParser parser = new JsonParser();
                            msg.body = parser.parse(message.getBody()).getAsJsonArray();
                            break;
                        // Any other chat subtype must hold a JSON object.
                        default:
                            msg.body = new JsonParser().parse(message.getBody()).getAsJsonObject();
                            break;
                    }
                }
                else if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
                    msg.body = new JsonParser().parse(message.getBody()).getAsJsonObject();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        msg.setting = message.getSetting();
        msg.push = message.getPush();
        msg.timestamp = message.getTimestamp();
        msg.msgLocalSeq = message.getMsgLocalSeq();
        // Each list arrives as a JSON string, e.g. "[\"u1\",\"u2\"]" becomes {"u1","u2"}. These
        // calls sit outside the try, so malformed text here makes the constructor throw.
        if(!ImTextUtils.isEmpty(message.getAtIds())){
            msg.atIds = new Gson().fromJson(message.getAtIds(),String[].class);
        }
        if(!ImTextUtils.isEmpty(message.getAtAppkeys())){
            msg.atAppkeys = new Gson().fromJson(message.getAtAppkeys(),String[].class);
        }
        if(!ImTextUtils.isEmpty(message.getReadIds())){
            msg.readIds = new Gson().fromJson(message.getReadIds(),String[].class);
        }
        if(!ImTextUtils.isEmpty(message.getReadAppkeys())){
            msg.readAppkeys = new Gson().fromJson(message.getReadAppkeys(),String[].class);
        }
        // Data adds the extra "msg" level that wraps the message fields.
        data.msg=msg;
        setData(data);
    }

    public static class Data {
        @SerializedName("msg")
        public SendMsg msg;
    }

    public static class SendMsg {
        @SerializedName("fApp")
        public String fApp;
        @SerializedName("app_key")
        public String appKey;
        @SerializedName("sId")
        public String sId;
        @SerializedName("fId")
        public String fId;
        @SerializedName("fName")
        public String fName;
        @SerializedName("toId")
        public String toId;
        @SerializedName("forwardId")
        public String forwardId;
        @SerializedName("type")
        public int type;
        @SerializedName("subType")
        public int subType;
        /**
         * Declared as Object so it can hold a String, JsonArray or JsonObject, each serialized in
         * its own JSON form.
         */
        @SerializedName("body")
        public Object body;
        @SerializedName("setting")
        public String setting;
        @SerializedName("push")
        public String push;
        @SerializedName("scene")
        public String scene;
        @SerializedName("mid")
        public String messageId;
        @SerializedName("timestamp")
        public long timestamp;
        @SerializedName("msgLocalSeq")
        public String msgLocalSeq;
        @SerializedName("atIds")
        public String[] atIds;
        @SerializedName("atAppkeys")
        public String[] atAppkeys;
        @SerializedName("readIds")
        public String[] readIds;
        @SerializedName("readAppkeys")
        public String[] readAppkeys;
    }
}
