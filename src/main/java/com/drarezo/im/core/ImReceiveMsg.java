/*
 * Turns a server message-push response into IMMessage objects that are stored and dispatched.
 * handleResponse unwraps the response data and calls processMessages. processMessages builds the
 * TidInfo receipt, has parseMessages convert each JSON entry and run it through the filters from
 * createFilters, then sorts the kept messages by timestamp. MESSAGE_OTHER entries are adjusted by
 * fixSpecialMessage and kept only if ImOtherNotice accepts them, while the rest pass straight
 * through. Tids are recorded and receipted before listeners and ImSessionCore see the batch, and
 * offline batches end with a syncOffMsgDone callback.
 */
package com.drarezo.im.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.filter.DownloadedMsgFilter;
import com.drarezo.im.filter.IMTimeFixHandler;
import com.drarezo.im.filter.MsgFilter;
import com.drarezo.im.filter.NonTraceFilter;
import com.drarezo.im.filter.NotAtMeMsgFilter;
import com.drarezo.im.filter.OnLineFileSenderFilter;
import com.drarezo.im.filter.TeamDismissHandler;
import com.drarezo.im.model.TidInfo;
import com.drarezo.im.network.ImResponse;
import com.drarezo.im.utils.GsonHelper;
import com.drarezo.im.utils.ImLogUtil;

import app.im.manager.LogManagerAccessor;
import app.im.manager.SidManagerAccessor;
import app.im.manager.TidManagerAccessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImReceiveMsg {
    public static ImReceiveMsg instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static ImReceiveMsg getInstance(){
        if (instance == null) {
            instance = new ImReceiveMsg();
        }
        return instance;
    }

    /**
     * Adjusts local flags on a parsed message before dispatch and returns the same object. For the
     * telephone subtype it calls serial() and then checks the call element. With no groupCall and
     * messageType "0" or "3", or with a groupCall and messageType "0" or "2", the message gets
     * deleted state 2 and is marked locally read. Task-management and task-notice subtypes are
     * always marked read.
     */
    private IMMessage fixSpecialMessage(IMMessage msg){
        if (msg.getMessageSubType() ==  MessageType.SubType.MESSAGE_CHAT_TELEPHONE) {
            msg.serial();
            if (null != msg.getElementMideaCall() && ((ImTextUtils.isEmpty(msg.getElementMideaCall().groupCall) && (ImTextUtils.equals(msg.getElementMideaCall().messageType, "0")
                    || ImTextUtils.equals(msg.getElementMideaCall().messageType, "3")))
                    || (!ImTextUtils.isEmpty(msg.getElementMideaCall().groupCall) && (ImTextUtils.equals(msg.getElementMideaCall().messageType, "0") || ImTextUtils.equals(msg.getElementMideaCall().messageType, "2"))))) {
                msg.setMsgIsDeleted(2);
                msg.setIsLocalRead(1);
            }
        } else if (msg.getMessageSubType() ==  MessageType.SubType.MESSAGE_CHAT_TASKMNG || msg.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE) {
            msg.setIsLocalRead(1);
        }
        return msg;
    }

    /**
     * Runs one received batch end to end. tidInfo is built from sq and tids before parsing, and
     * the parsed messages are sorted oldest first before they are classified.
     * otherNotice.notifyServiceNo runs once, after the loop. imNormalNotice is filled by
     * ImSessionCore.handleMessages, and its callbacks fire afterwards even when no message reached
     * the session core.
     */
    private void processMessages(JsonArray array, JsonArray tids, int sq, boolean isOffMsg) throws SQLException {
        ImLogUtil.getInstance().i("Received msg");
        if(isOffMsg){
            LogManagerAccessor.getLogManager().i("isOffMsg start");
        }
        TidInfo tidInfo = buildTidInfo(sq, tids);
        List<IMMessage> imMessages = new ArrayList<>();
        List<IMMessage> messages = new ArrayList<>();
        Set<String> msgIds = new HashSet<>();

        parseMessages(array, isOffMsg, imMessages, msgIds);
        sortByTimestamp(imMessages);

        ImOtherNotice otherNotice = new ImOtherNotice();
        for (IMMessage message : imMessages) {
            message.setOffline(isOffMsg);
            switch (message.getMessageType()) {
                case MESSAGE_OTHER:
                    message = fixSpecialMessage(message);
                    // Only messages that ImOtherNotice accepts go on to listeners and sessions;
                    // rejected ones are dropped from this batch.
                    if(otherNotice.addMessage(message)){
                        messages.add(message);
                    }
                    break;
                default:
                    messages.add(message);
                    break;
            }
        }
        otherNotice.notifyServiceNo();

        ImNormalNotice imNormalNotice = new ImNormalNotice();

        // Tids are recorded and receipted before dispatch, so they are acknowledged even when
        // every message was filtered out.
        TidManagerAccessor.getTidManager().add(tidInfo);
        TidManagerAccessor.getTidManager().receipt();
        if (!messages.isEmpty()) {
            ImListeners.newBuilder()
                    .getListeners(MessageListener.class)
                    .getInstance()
                    .register(listener -> listener.received(messages));

            // 消息分发至ImSession
            ImSessionCore sessionCore = ImSessionCore.Companion.getLazyInstance();
            sessionCore.handleMessages(messages, imNormalNotice).notifySessionChanged();
        }

        imNormalNotice.notifyCallbacks();

        if(isOffMsg){
            LogManagerAccessor.getLogManager().i("isOffMsg end");
        }
        ImLogUtil.getInstance().d("Received msg");

        // Offline sync signals completion only after the tid receipt and all session callbacks
        // above have run.
        if (isOffMsg) {
            ImListeners.newBuilder()
                    .getListeners(MessageListener.class)
                    .getInstance()
                    .register(listener -> listener.syncOffMsgDone());
        }
    }

    /**
     * Wraps the sequence number and, when tids is present, a list of the tids as strings in their
     * original order; without tids the TidInfo carries only sq.
     */
    private TidInfo buildTidInfo(int sq, JsonArray tids) {
        TidInfo info = new TidInfo(sq);
        if (tids != null) {
            int size = tids.size();
            List<String> tidList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                tidList.add(GsonHelper.getAsString(tids.get(i)));
            }
            info.setTids(tidList);
        }
        return info;
    }

    /**
     * Converts each JSON object in array into an IMMessage and appends the kept ones to
     * receivedAlls and their mids to messageIds. A null array adds nothing. Each element must be a
     * JSON object, because Gson's getAsJsonObject throws for any other element.
     */
    private void parseMessages(JsonArray array,
                               boolean isOffline,
                               List<IMMessage> receivedAlls,
                               Set<String> messageIds) {
        if (array == null) {
            return;
        }

        for (int i = 0, size = array.size(); i < size; i++) {
            JsonObject msgObj = array.get(i).getAsJsonObject();
            int type = GsonHelper.getInt(msgObj, "type");
            int subType = GsonHelper.getInt(msgObj, "subType");

            // 消息体
            IMMessage message = new IMMessage();
            message.setIsLocalRead(0);
            message.setOffline(isOffline);
            message.setBody(GsonHelper.getString(msgObj, "body"));
            message.setFId(GsonHelper.getString(msgObj, "fId"));
            message.setFName(GsonHelper.getString(msgObj, "fName"));
            message.setMid(GsonHelper.getString(msgObj, "mid"));

            message.setScene(GsonHelper.getString(msgObj, "scene"));
            message.setSetting(GsonHelper.getString(msgObj, "setting"));
            message.setSubType(subType);
            // Joins the seconds string with the first three digits of timestamp_u to get
            // milliseconds: "1000" and "250000" give 1000250. If timestamp_u has fewer than three
            // characters or the result is not a valid long, the catch falls back to seconds times
            // 1000.
            try {
                message.setTimestamp(Long.parseLong(GsonHelper.getString(msgObj, "timestamp") + GsonHelper.getString(msgObj, "timestamp_u").substring(0, 3)));
            } catch (Exception e) {
                LogManagerAccessor.getLogManager().e(e.getLocalizedMessage());
                message.setTimestamp(GsonHelper.getLong(msgObj, "timestamp") * 1000L);
            }

            message.setToId(GsonHelper.getString(msgObj, "toId"));
            message.setType(type);
            message.setPush(GsonHelper.getString(msgObj, "push"));
            message.setReadIds(GsonHelper.getString(msgObj, "readIds"));
            message.setReadAppkeys(GsonHelper.getString(msgObj, "readAppkeys"));
            message.setAtIds(GsonHelper.getString(msgObj, "atIds"));
            message.setAtAppkeys(GsonHelper.getString(msgObj, "atAppkeys"));
            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
            message.setSId(GsonHelper.getString(msgObj, "sId"));
            message.setPushsound(GsonHelper.getString(msgObj, "pushsound"));
            // 全局消息Id
            String fApp = GsonHelper.getString(msgObj, "fApp");
            String app_key = GsonHelper.getString(msgObj, "app_key");
            // This replaces the raw sId set above with the value createUniqueSid derives from it
            // together with fApp and app_key.
            message.setSId(SidManagerAccessor.getSidManager().createUniqueSid(GsonHelper.getString(msgObj, "sId"), fApp, app_key));
            message.setfApp(fApp);
            message.setApp_key(app_key);

            // Messages the user sent are marked read, except the three group notifications, which
            // stay unread.
            if (message.isSender()) {
                switch (message.getMessageSubType()) {
                    case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
                    case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                    case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED:
                        message.setIsLocalRead(0);
                        break;

                    default:
                        message.setIsLocalRead(1);
                        break;

                }
            } else {
                // Received audio starts with its played flag at "0".
                switch (message.getMessageSubType()) {
                    case MESSAGE_CHAT_AUDIO:
                        message.setLocalExtValue("extra_audio_played", "0");
                        break;
                }
            }

            // atIds is tested with a plain substring check against the current username.
            if (message.getAtIds() != null) {
                if (message.getAtIds().contains(MIMClient.getUsername())) {
                    message.setIsAtMe(1);
                }
            }

            // A fresh filter list is built for each message. The first filter that returns true
            // stops the loop and drops the message, so later filters never see it, and the order
            // in createFilters decides which filters run.
            boolean shouldFilterMsg = false;
            List<MsgFilter> filters = createFilters();
            for (MsgFilter filter : filters) {
                shouldFilterMsg = filter.shouldFilter(message);
                if (shouldFilterMsg) {
                    break;
                }
            }

            if (!shouldFilterMsg) {
                receivedAlls.add(message);
                messageIds.add(message.getMid());
            }
        }
    }

    /**
     * Orders messages oldest first. The comparator uses only the sign of the difference, and
     * Collections.sort is stable, so messages with equal timestamps keep their order from the
     * server array.
     */
    private void sortByTimestamp(List<IMMessage> imMessages) {
        if (imMessages != null && !imMessages.isEmpty()) {
            Collections.sort(imMessages, (IMMessage o1, IMMessage o2) -> {
                if (o1.getTimestamp() - o2.getTimestamp() > 0) {
                    return 1;
                } else if (o1.getTimestamp() - o2.getTimestamp() < 0) {
                    return -1;
                }
                return 0;
            });
        }
    }

    /**
     * Returns a new list on each call, in the order parseMessages applies the filters; a filter
     * added here runs on every parsed message.
     */
    public ArrayList<MsgFilter> createFilters(){
        ArrayList<MsgFilter> filters = new ArrayList<>();
        filters.add(new IMTimeFixHandler());
        filters.add(new NotAtMeMsgFilter());
        filters.add(new OnLineFileSenderFilter());
        filters.add(new DownloadedMsgFilter());
        filters.add(new TeamDismissHandler());
        filters.add(new NonTraceFilter());
        return filters;
    }

    /**
     * Entry point for a push response. A response without data is ignored. A cid of "offMsg" marks
     * the batch as offline, which drives the offline logging and the final syncOffMsgDone call.
     */
    public void handleResponse(ImResponse response) throws SQLException {
        JsonObject object = response.getData();

        if (object != null) {
            boolean isOffMsg = ImTextUtils.equals(response.getCid(), "offMsg");
            processMessages(GsonHelper.getJsonArray(object, "msgs"),
                    GsonHelper.getJsonArray(object, "tids"),
                    response.getSq(), isOffMsg);
        }
    }
}
