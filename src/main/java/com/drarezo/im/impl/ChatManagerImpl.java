/*
 * Sends chat messages and control notifications (read receipts, own-read sync, typing, recall)
 * over the IM socket. It stores each outgoing message locally before the request and then
 * reconciles the stored row with the server's reply. Most public paths build an IMMessage and
 * funnel into sendMsg. sendMsg assigns a sid and sq, stores the row as sending, notifies
 * listeners, runs the request synchronously and passes the reply's "msg" object to
 * handleSendResult. handleSendResult first lets handleNotification absorb read and recall echoes,
 * then either fills the sent row from server fields or marks it failed and reports a parsed error.
 * readStatusCache is static state shared across instances and threads.
 */
package com.drarezo.im.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.listener.ExMessageListener;
import com.drarezo.im.api.listener.ImOptionListener;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.manager.NonTraceManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImConnect;
import com.drarezo.im.core.ImListeners;
import com.drarezo.im.core.ImNonTrace;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.im.core.ImSidDelimiter;
import com.drarezo.im.core.RequestBytesWrapper;
import com.drarezo.im.network.ImRequest;
import com.drarezo.im.network.ImResponse;
import com.drarezo.im.network.ImSocketClient;
import com.drarezo.im.utils.GsonHelper;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.im.manager.SqManagerAccessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatManagerImpl implements ChatManager {
    /**
     * Holds reader ids under "<mid>_id" and reader appkeys under "<mid>_key" for messages whose
     * send result has not yet arrived. handleSendResult consumes and removes an entry only when
     * both halves exist for the mid; a lone half stays in the map.
     */
    public static final Map<String, Set<String>> readStatusCache = new ConcurrentHashMap<>();

    /**
     * Hands the raw response payload to every ExMessageListener on the calling thread; a null
     * response notifies nobody.
     */
    private void dispatchExResult(ImResponse response) {
        if (response != null) {
            ImListeners.newBuilder().type(ExMessageListener.class)
                    .sync()
                    .forEach(messageListener -> messageListener.onResult(response.getRawDataObj()));
        }
    }

    /**
     * Decides, from the stored row, whether a sent message is a control notification whose local
     * content must not be overwritten on success. Non-trace, read, cancel, mine-read and unknown
     * notification subtypes are silent. CANCEL2 is silent only when invisible (visible 0), so a
     * visible file recall is updated like a normal message. Any other type returns false.
     */
    private boolean isSilentNotification(@NonNull IMMessage message) {
        if (message.getType() == MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue()) {
            switch (message.getMessageSubType()) {
                case MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE:
                case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:
                case MESSAGE_NOTIFICATION_NORMAL_UNKNOWN:
                    return true;
                case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2:
                    return message.getVisible() == 0;
            }
        }
        return false;
    }

    /**
     * msg is the reply's "msg" object and may be null, sq is the response sequence, and error is
     * the raw error text. The stored row is found through msgLocalSeq, so a reply without that
     * field, or with an unknown one, changes nothing. SQLExceptions, including a failed
     * asynchronous store, propagate to sendMsg.
     */
    private void handleSendResult(JsonObject msg, int sq, boolean isSuccess, String error) throws SQLException {
        // Read and recall echoes are handled as notifications; returning here skips the sent-row
        // update. CANCEL2 with "files" returns false, so its row is still updated below.
        if (isSuccess && handleNotification(msg)) {
            return;
        }
        // A null msg also yields no stored row, so inside the next block hasMId simply equals
        // isSuccess.
        boolean hasMId = isSuccess && msg != null;
        IMMessage message = msg != null && msg.has("msgLocalSeq")
                ? MessageManagerAccessor.getMessageManager().querySent(GsonHelper.getString(msg, "msgLocalSeq")) : null;
        if (message != null) {
            if (hasMId) {
                // Rows with flag bit 2, set by sendGroupAssistantMsg, get no update and no
                // listener call after the reply.
                if ((message.getFlags() & 2) == 2) {
                    return;
                }
                // These come from the server reply, while isSilentNotification checks the stored
                // row's type.
                int type = GsonHelper.getInt(msg, "type");
                int subType = GsonHelper.getInt(msg, "subType");
                // Silent notifications keep their local row untouched. Only a non-trace reply
                // additionally saves the non-trace entity and triggers the read response. Any
                // exception there is only logged.
                if (isSilentNotification(message)) {
                    try {
                        MessageType.SubType sType = MessageType.SubType.getSubType(type, subType);
                        switch (sType) {
                            case MESSAGE_NOTIFICATION_NORMAL_P2P_NON_TRACE://阅后即焚
                                ImNonTrace.Companion.saveNonTraceEntity(message);
                                NonTraceManager.Companion.get().handleReadResponse(message);
                                break;
                        }
                    } catch (Exception e) {
                        LogManagerAccessor.getLogManager().e(e);
                    }
                } else {
                    message.setBody(GsonHelper.getString(msg, "body"));
                    message.setFId(GsonHelper.getString(msg, "fId"));
                    message.setFName(GsonHelper.getString(msg, "fName"));
                    message.setMid(GsonHelper.getString(msg, "mid"));
                    message.setScene(GsonHelper.getString(msg, "scene"));
                    message.setSetting(GsonHelper.getString(msg, "setting"));
                    message.setMsgLocalSeq(GsonHelper.getString(msg, "msgLocalSeq"));
                    message.setSubType(subType);
                    message.setSq(sq);
                    // The stored sid is rebuilt from the server's raw sId together with the row's
                    // fApp and app key, rather than kept from the local value.
                    message.setSId(SidManagerAccessor.getSidManager().createUniqueSid(GsonHelper.getString(msg, "sId"), message.getfApp(), message.getApp_key()));
                    try {
                        // Joins whole seconds with the first three digits of timestamp_u to get
                        // milliseconds, e.g. "12" and "345678" give "12345", i.e. 12345. If this
                        // fails, for example because timestamp_u has fewer than three characters,
                        // the fallback is seconds times 1000 (12 gives 12000), and IMTime.fix is
                        // skipped.
                        String timestamp = GsonHelper.getString(msg, "timestamp") + GsonHelper.getString(msg, "timestamp_u").substring(0, 3);
                        message.setTimestamp(Long.parseLong(timestamp));
                        IMTime.fix(message);
                    } catch (Exception e) {
                        LogManagerAccessor.getLogManager().e(e.getLocalizedMessage());
                        message.setTimestamp(GsonHelper.getLong(msg, "timestamp") * 1000L);
                    }
                    message.setToId(GsonHelper.getString(msg, "toId"));
                    message.setType(type);
                    message.setPush(GsonHelper.getString(msg, "push"));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
                    // For a red-packet tip, the sid is replaced by the "sid" field inside the JSON
                    // body, overriding the unique sid computed above.
                    if (message.getType() == MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue()
                            && message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP) {
                        message.setSId(GsonHelper.getString(GsonHelper.getJsonObject(msg, "body"), "sid"));
                    }
                    // A read receipt can arrive before the send result assigns the mid. The cached
                    // readers are applied here and the cache entry is then dropped; this and the
                    // store run on the IM thread that handles receipts (ImNormalNotice.handle), so
                    // a receipt finds either the cached entry gone into the row or the row itself.
                    Future<?> stored = ImConnect.getSingleExecutor().submit(() -> {
                    if (readStatusCache.containsKey(message.getMid() + "_id")) {
                        Set<String> ids = readStatusCache.get(message.getMid() + "_id");
                        Set<String> keys = readStatusCache.get(message.getMid() + "_key");
                        if (ids != null && keys != null) {
                            message.setReadIds(IMMessage.getGson().toJson(ids));
                            message.setReadAppkeys(IMMessage.getGson().toJson(keys));
                            message.setIsAtMe(0);
                            message.setIsLocalRead(1);

                            readStatusCache.remove(message.getMid() + "_id");
                            readStatusCache.remove(message.getMid() + "_key");
                        }
                    }
                    // The store runs inside the executor task, after the cached readers have been
                    // merged into the row.
                    MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                    return null;
                    });
                    try {
                        // Blocks the caller until the row is written. An interruption or failure
                        // is rethrown as SQLException, and sendMsg then logs it and returns false
                        // even though the server accepted the message.
                        stored.get();
                    } catch (InterruptedException | ExecutionException e) {
                        throw new SQLException(e);
                    }
                    // The session is updated only after the row is stored. sendSuccess is then
                    // delivered asynchronously.
                    ImSessionCore.getInstance().handleSent(message).notifySessionChanged();
                    IMMessage finalMessage = message;
                    ImListeners.newBuilder()
                            .type(MessageListener.class)
                            .async()
                            .forEach(messageListener -> messageListener.sendSuccess(finalMessage));
                }
            } else {
                // Failure branch: flag-2 rows are left untouched here as well.
                if ((message.getFlags() & 2) == 2) {
                    return;
                }
                // Failed read, recall and mine-read notifications are neither marked failed nor
                // reported. Every other row gets the response sq and the failed state, a current
                // timestamp if it had none, and a local mid if it had none, and is then stored.
                switch (message.getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:
                        break;
                    default:
                        message.setSq(sq);
                        message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
                        if (message.getTimestamp() == 0) {
                            message.setTimestamp(IMTime.currentTimeMillis());
                        }
                        if (ImTextUtils.isEmpty(message.getMid())) {
                            message.generateLocalMid();
                        }
                        MessageManagerAccessor.getMessageManager().createOrUpdate(message);

                        IMMessage finalMessage = message;
                        // Listeners hear about the failure only when an error text exists; an
                        // empty error leaves the failed row stored silently.
                        if (!ImTextUtils.isEmpty(error)) {
                            ImListeners.newBuilder()
                                    .type(MessageListener.class)
                                    .async()
                                    .forEach(messageListener -> {
                                        // Text containing both braces is parsed as JSON, using the
                                        // code and msg fields from a nested "err" object or else
                                        // from the top level. An empty code becomes "0", and an
                                        // empty msg falls back to the whole error string. E.g.
                                        // {"err":{"code":"403","msg":"x"}} gives ("403", "x"),
                                        // while {"code":"","msg":""} gives "0" and the raw text.
                                        // The parse repeats for each listener.
                                        if (error.contains("{")
                                                && error.contains("}")) {
                                            JsonObject response = new JsonParser().parse(error).getAsJsonObject();
                                            String code;
                                            String errorMessage;
                                            if (response.has("err")) {
                                                JsonObject object = response.getAsJsonObject("err");
                                                code = GsonHelper.getString(object, "code");
                                                errorMessage = GsonHelper.getString(object, "msg");
                                            } else {
                                                code = GsonHelper.getString(response, "code");
                                                errorMessage = GsonHelper.getString(response, "msg");
                                            }
                                            if (ImTextUtils.isEmpty(code)) {
                                                code = "0";
                                            }
                                            if (ImTextUtils.isEmpty(errorMessage)) {
                                                errorMessage = error;
                                            }
                                            messageListener.sendFailed(finalMessage, code, errorMessage);
                                        } else {
                                            // Plain text errors are reported with code "0" and the
                                            // text unchanged.
                                            messageListener.sendFailed(finalMessage, "0", error);
                                        }
                                    });
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns true when the reply was a read or recall echo that needs no sent-row update. READ
     * returns true even when its body is missing. CANCEL returns true after the recall. CANCEL2
     * returns true only for a body without "files". Other subtypes, a null msg and any exception
     * return false.
     */
    private boolean handleNotification(JsonObject msg) {
        if (msg == null) {
            return false;
        }
        try {
            MessageType.SubType subType = MessageType.SubType.getSubType(GsonHelper.getInt(msg, "type"), GsonHelper.getInt(msg, "subType"));
            switch (subType) {
                case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                    JsonObject body = GsonHelper.getJsonObject(msg, "body");
                    if (body != null) {
                        String mids = GsonHelper.getString(body, "mids");
                        // "mids" holds a JSON array encoded as a string, e.g. "[\"m1\",\"m2\"]"
                        // becomes {"m1","m2"}.
                        String[] newMids = new Gson().fromJson(mids, String[].class);
                        // Clears the at-me state of those mids before listeners are told
                        // synchronously that they were read.
                        MessageManagerAccessor.getMessageManager().changeAtMeState(false, newMids);
                        ImListeners.newBuilder()
                                .type(MessageListener.class)
                                .sync()
                                .forEach(messageListener -> messageListener.hasRead(newMids));
                    }
                    return true;
                case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                    handleRecall(msg, subType);
                    return true;
                case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2:
                    handleRecall(msg, subType);
                    body = GsonHelper.getJsonObject(msg, "body");
                    return body != null && !body.has("files");
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return false;
    }

    /**
     * Applies a recall to each locally known mid in the body. Each row is marked read by the
     * current user and given delivery state 3, then saved. For CANCEL2, the row also records the
     * recaller's fId and fName and gets flag 128 when the body lists files. Empty mids and rows
     * not found are skipped, and listeners receive only the updated rows, possibly none. A missing
     * body returns before any listener call.
     */
    private void handleRecall(JsonObject msg, MessageType.SubType subType) throws SQLException {
        JsonObject body = GsonHelper.getJsonObject(msg, "body");
        if (body == null) {
            return;
        }
        String mids = GsonHelper.getString(body, "mids");
        String[] newMids = new Gson().fromJson(mids, String[].class);
        List<IMMessage> list = new ArrayList<>();
        for (String mid : newMids) {
            if (!ImTextUtils.isEmpty(mid)) {
                IMMessage message = MessageManagerAccessor.getMessageManager().queryByMid(mid);
                if (message != null) {
                    message.setIsAtMe(0);
                    message.setIsLocalRead(1);
                    message.addReadIds(MIMClient.getUsername(), MIMClient.getAppKey());
                    if (subType == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2) {
                        message.setLocalExtValue("extra_manager_recall_uid", GsonHelper.getString(msg, "fId"), "extra_manager_recall_name", GsonHelper.getString(msg, "fName"));
                        if (body.has("files")) {
                            message.addFlags(128);
                        }
                    }
                    message.setMsgDeliveryState(3);
                    message.update();
                    list.add(message);
                }
            }
        }
        ImListeners.newBuilder()
                .type(MessageListener.class)
                .sync()
                .forEach(messageListener -> messageListener.recall(list));
    }

    /**
     * Mutates the passed object into a new outgoing message before sending it. Resetting the id to
     * 0 makes the store create a fresh row. Read and at data are cleared, a new local mid and
     * timestamp are assigned, and flag 1 is added. synchronized serialises forwards made through
     * this instance.
     */
    @Override
    public synchronized boolean forwardMsg(IMMessage message) {
        message.setId(0);
        message.addFlags(1);
        message.setfApp(MIMClient.getAppKey());
        message.setReadIds(null);
        message.setReadAppkeys(null);
        message.generateLocalMid();
        message.setVisible(1);
        message.setAtIds(null);
        message.setAtAppkeys(null);
        message.setIsLocalRead(1);
        message.setTimestamp(IMTime.currentTimeMillis());
        return sendMsg(message);
    }

    @Override
    public void hasMineRead(Set<String> sids, String uname) {
        if (sids == null || sids.isEmpty()) {
            return;
        }
        try {
            //send p2p_pc
            IMMessage message = new IMMessage();
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray sidArray = new JSONArray();
                JSONArray keyArray = new JSONArray();
                for (String sid : sids) {
                    String originSid = SidManagerAccessor.getSidManager().getOriginalSid(sid);
                    String appKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
                    sidArray.put(originSid);
                    keyArray.put(appKey);
                }
                jsonObject.put("sids", sidArray);
                if(keyArray.length() > 0){
                    jsonObject.put("appkeys", keyArray);
                }
                message.setBody(jsonObject.toString());

                message.setFId(MIMClient.getUsername());
                message.setFName(uname);
                message.setScene("p2p_pc");
                message.setTimestamp(IMTime.currentTimeMillis());
                message.setToId(MIMClient.getUsername());
                message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                message.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ.getValue());

                LogManagerAccessor.getLogManager().i("hasMineRead send:" + new Gson().toJson(sidArray));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMsg(message);

            // Local sessions and messages are marked read after the send, whatever sendMsg
            // returned. Any exception is printed and swallowed.
            String[] sidss = sids.toArray(new String[0]);
            //设置本地已读
            SessionManagerAccessor.getSessionManager().hasReadBySids(sidss);
            MessageManagerAccessor.getMessageManager().hasReadBySids(sidss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hasRead(IMMessage message, String uName, String appKey) {
        if (message.getIsAtMe() == 0) {
            return;
        }
        final IMMessage readMessage = new IMMessage();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray firstArray = new JSONArray();
            firstArray.put(message.getMid());
            jsonObject.put("mids", firstArray);

            readMessage.setBody(jsonObject.toString());
            readMessage.setFId(MIMClient.getUsername());
            readMessage.setFName(uName);
            readMessage.setfApp(MIMClient.getAppKey());
            readMessage.setApp_key(appKey);
            readMessage.setScene("p2p");
            readMessage.setTimestamp(IMTime.currentTimeMillis());
            readMessage.setToId(message.getFId());
            readMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
            readMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ.getValue());
            // a system receipt is invisible: the chat shows no cell for it, live or stored
            readMessage.setVisible(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMsg(readMessage);
    }

    @Override
    public void notifyInput(String sid, String uName) {
        SidManager sidManager = SidManagerAccessor.getSidManager();
        String toId = sidManager.getToId(sid, ImSidDelimiter.getDelimiter());
        String appKey = sidManager.getCrossDomainAppkey(sid);
        IMMessage message = new IMMessage();
        message.setFId(MIMClient.getUsername());
        message.setFName(uName);
        message.setSId(sid);
        message.setScene("p2p");
        message.setTimestamp(IMTime.currentTimeMillis());
        message.setToId(toId);
        message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
        message.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING.getValue());
        message.setApp_key(appKey);
        message.setfApp(MIMClient.getAppKey());
        sendMsg(message);
    }

    @Override
    public void prepareSendMsg(final IMMessage message, boolean isNotify) {
        try {
            MessageManagerAccessor.getMessageManager().createOrUpdate(message);
            if (isNotify) {
                ImListeners.newBuilder()
                        .type(MessageListener.class)
                        .sync()
                        .forEach(messageListener -> messageListener.beforeSend(message, null));
            }
        } catch (Exception e) {
            if (isNotify) {
                ImListeners.newBuilder()
                        .type(MessageListener.class)
                        .sync()
                        .forEach(messageListener -> messageListener.beforeSend(message, e));
            }
        }
    }

    @Override
    public boolean recall(IMMessage message, String uName) {
        return recall(message, uName, MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL);
    }

    @Override
    public void sendBytes(byte[] frameBytes) {
        ImSocketClient.getInstance().sendRequest(frameBytes);
    }

    @Override
    public String sendExtendMsg(final BaseInfo baseInfo) throws ImResponseException {
        if (baseInfo == null) {
            return null;
        }
        try {
            if (baseInfo.getSq() == 0) baseInfo.setSq(SqManagerAccessor.getSqManager().generateSq());
            ImResponse imResponse = RequestBytesWrapper.wrapRequest(baseInfo).execute();
            dispatchExResult(imResponse);
            return imResponse != null ? imResponse.getRawDataObj() : null;
        } catch (ImResponseException e) {
            Object result = e.getObject();
            if (result instanceof ImResponse) {
                dispatchExResult(((ImResponse) result));
                result = ((ImResponse) result).getRawDataObj();
                return (String) result;
            } else {
                return null;
            }
        }
    }

    @Override
    public void sendGroupAssistantMsg(List<IMMessage> messages) {
        for (IMMessage message : messages) {
            message.addFlags(2);
            sendMsg(message);
        }
    }

    @Override
    public boolean sendMsg(final IMMessage message) {
        // A file message whose body still contains the upload placeholder is not sent. It is
        // stored in the uploading state and reported to option listeners and as sendFailed with
        // code "0", and false is returned.
        if (message.isFileType() && message.getBody().contains("%taskid_pattern%")) {
            Exception exception = new Exception("发送未上传完的文件消息");
            ImListeners.newBuilder()
                    .type(ImOptionListener.class)
                    .async()
                    .forEach(it -> it.report(exception));
            message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
            try {
                MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                ImListeners.newBuilder()
                        .type(MessageListener.class)
                        .async()
                        .forEach(it -> it.sendFailed(message, "0", "发送未上传完的文件消息"));
            } catch (SQLException e) {
                LogManagerAccessor.getLogManager().e(e);
            }
            return false;
        }
        // Without a sid, one is derived from the sender and recipient ids.
        if (ImTextUtils.isEmpty(message.getSId())) {
            message.setSId(SidManagerAccessor.getSidManager().getChatSid(message.getFId(), message.getToId()));
        }
        String appKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(message.getSId());
        String fApp = MIMClient.getAppKey();
        SidType sidType = SidManagerAccessor.getSidManager().getType(message.getSId(), appKey, fApp);
        // A chat message in a contact session marks the recipient as its at target, e.g. toId "u1"
        // gives atIds ["u1"]. The app key list is set only when the message has one.
        if (sidType == SidType.CONTACT && message.getMessageType() == MessageType.MESSAGE_CHAT) {
            message.setAtIds("[\"" + message.getToId() + "\"]");
            if (!ImTextUtils.isEmpty(message.getApp_key())) {
                message.setAtAppkeys("[\"" + message.getApp_key() + "\"]");
            }
        }
        try {
            // A new sq is generated on every call, so a resend never reuses the previous sequence.
            message.setSq(SqManagerAccessor.getSqManager().generateSq());
            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
            // The row exists in the sending state before the blocking request starts; a store
            // failure here does not stop the send.
            prepareSendMsg(message, false);
            ImListeners.newBuilder()
                    .type(MessageListener.class)
                    .sync()
                    .forEach(messageListener -> messageListener.sending(message));
            try {
                // A null response leaves the row in the sending state and returns false.
                ImResponse response = ImRequest.prepareIMMessage(message, message.getSq()).execute();
                if (response != null) {
                    final JsonObject msg = GsonHelper.getJsonObject(response.getData(), "msg");
                    if (response.isSuccess()) {
                        handleSendResult(msg, response.getSq(), true, null);
                        return true;
                    } else {
                        // fail
                        handleSendResult(msg, response.getSq(), false, response.getErrorMsg());
                    }
                }
            } catch (ImResponseException e) {
                LogManagerAccessor.getLogManager().e(e);
                // A failure whose exception carries an ImResponse is reconciled as a failed reply.
                // Any other exception is only logged, and the row remains in the sending state.
                if (e.getObject() != null && e.getObject() instanceof ImResponse) {
                    ImResponse response = (ImResponse) e.getObject();
                    JsonObject object = GsonHelper.getJsonObject(response.getData(), "msg");
                    handleSendResult(object, response.getSq(), false, response.getErrorMsg());
                }
            }
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return false;
    }

    @Override
    public boolean recall(IMMessage message, String uName, MessageType.SubType type) {
        return recall(message.getSId(), message.getScene(), Collections.singletonList(message.getMid()), null, uName, message.getApp_key(), message.getToId(), type);
    }

    @Override
    public boolean recall(@NonNull String sid, @NonNull String scene, @NonNull List<String> recalledMids, @Nullable List<String> recalledFiles, @NonNull String uName, @Nullable String appKey, @NonNull String toId, @NonNull MessageType.SubType subType) {
        final IMMessage message = new IMMessage();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray firstArray = new JSONArray();
            for (String mid : recalledMids) {
                firstArray.put(mid);
            }
            jsonObject.put("mids", firstArray);
            if (recalledFiles != null) {
                message.setVisible(1);
                JSONArray secondArray = new JSONArray();
                for (String recalledFile : recalledFiles) {
                    secondArray.put(recalledFile);
                }
                jsonObject.put("files", secondArray);
            } else {
                message.setVisible(0);
            }
            message.setBody(jsonObject.toString());
            message.setFId(MIMClient.getUsername());
            message.setFName(uName);
            message.setSId(sid);
            message.setScene(scene);
            message.setTimestamp(IMTime.currentTimeMillis());
            message.setToId(toId);
            message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
            message.setSubType(subType.getValue());
            if (!TextUtils.isEmpty(appKey)) {
                message.setApp_key(appKey);
            }
        } catch (JSONException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return sendMsg(message);
    }

    @Override
    public void hasMineRead(String sid, final String uname, boolean isRunSync) {
        try {
            hasMineRead(sid, uname).call();
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public Callable<Boolean> hasMineRead(final String sid, final String uname) {
        return () -> {
            if (TextUtils.isEmpty(sid)) {
                return false;
            }
            try {
                //send p2p_pc
                IMMessage message = new IMMessage();
                JSONObject jsonObject = new JSONObject();
                JSONArray sidArray = new JSONArray();
                JSONArray keyArray = new JSONArray();
                String originSid = SidManagerAccessor.getSidManager().getOriginalSid(sid);
                String appKey = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
                sidArray.put(originSid);
                keyArray.put(appKey);

                jsonObject.put("sids", sidArray);
                jsonObject.put("appkeys", keyArray);
                message.setBody(jsonObject.toString());

                message.setFId(MIMClient.getUsername());
                message.setFName(uname);
                message.setScene("p2p_pc");
                message.setTimestamp(IMTime.currentTimeMillis());
                message.setToId(MIMClient.getUsername());
                message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                message.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ.getValue());
                LogManagerAccessor.getLogManager().i("hasMineRead send:" + sidArray);

                ChatManagerAccessor.getChatManager().sendMsg(message);

                String[] sids = {sid};
                //先设置本地已读
                SessionManagerAccessor.getSessionManager().hasReadBySids(sids);
                MessageManagerAccessor.getMessageManager().hasReadBySids(sids);
                return true;
            } catch (Exception e) {
                LogManagerAccessor.getLogManager().e(e);
                return false;
            }
        };
    }
}
