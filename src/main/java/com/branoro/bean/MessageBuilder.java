/*
 * Collects chat-message parameters through chained setters and turns them into an IMMessage ready
 * to send, with optional hand-off to the chat manager. build decides the scene and recipient from
 * the session id's type (contact or group chat), or from a check that the target is the current
 * user. It then picks the target appkey and, for a contact on another appkey, swaps in a
 * cross-domain session id. After that it sets the push preview and the starting delivery state
 * from the subtype, and stamps the time from IMTime. build writes resolved values back into sid
 * and toAppkey when they are empty, so a builder reused after build keeps them. buildAndSend and
 * buildObservable both call prepareSendMsg before sendMsg.
 */
package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.drarezo.base.BaseApplication;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.wrap.R;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.GroupManagerAccessor;
import app.im.manager.SidManagerAccessor;

import io.reactivex.Observable;

public class MessageBuilder {

    /**
     * Session id. When it is left empty, build derives one from the current uid and the target
     * uid.
     */
    public String sid;

    /**
     * Target user. If it equals the current username, build treats the message as sent to oneself.
     */
    public String uid;

    public MessageType.SubType subType;

    public String body;

    /**
     * Passed to prepareSendMsg; defaults to true.
     */
    public boolean executeCallback = true;

    /**
     * Target appkey. For contacts, when it is empty, build fills it from the organization-user
     * record or from the app's own appkey.
     */
    public String toAppkey;

    /**
     * Read only by the sticker subtype as its push text.
     */
    public String pushText;

    public String atIds;

    public String atAppkeys;

    /**
     * Group push preview, e.g. lastName "A", team "T" and text "hi" give "A(T):hi".
     */
    public static final String groupPushFormat = "%s(%s):%s";

    /**
     * Contact push preview, e.g. "A:hi".
     */
    public static final String contactPushFormat = "%s:%s";

    /**
     * Session types other than contact and group chat leave the result as "". A missing local team
     * gives an empty team name.
     */
    private String formatPushText(String sid, String text) {
        String pushText = "";

        try {
            String lastName = CommonApplication.getAppContext().getLastName();
            String fApp = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
            String sApp = MIMClient.getAppKey();
            switch (MIMClient.getManager(SidManager.class).getType(sid, fApp, sApp)) {
                case CONTACT:
                    pushText = String.format(contactPushFormat, lastName, text);
                    break;
                case GROUPCHAT:
                    TeamInfo teamInfo = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
                    pushText = String.format(groupPushFormat, lastName, teamInfo != null ? teamInfo.getName() : "", text);
                    break;
            }
            // Previews longer than 40 characters keep their first 40 plus "...", so a 45-character
            // preview becomes 43 characters.
            if (!TextUtils.isEmpty(pushText) && pushText.length() > 40) {
                pushText = pushText.substring(0, 40) + "...";
            }
        } catch (Exception e) {
            MLog.e(e.getCause());
        }

        return pushText;
    }

    /**
     * Unlike formatPushText, it does not shorten the preview.
     */
    private String formatPushTextOrEmpty(String sid, String text) {
        String pushText = "";

        try {
            String lastName = CommonApplication.getAppContext().getLastName();
            String fApp = SidManagerAccessor.getSidManager().getCrossDomainAppkey(sid);
            String sApp = MIMClient.getAppKey();
            switch (MIMClient.getManager(SidManager.class).getType(sid, fApp, sApp)) {
                case CONTACT:
                    pushText = String.format(contactPushFormat, lastName, text);
                    break;
                case GROUPCHAT:
                    TeamInfo teamInfo = GroupManagerAccessor.getGroupManager().getTeam(sid, DataFetchType.LOCAL);
                    // A null local team makes this line throw. The exception is caught below and
                    // "" is returned.
                    pushText = String.format(groupPushFormat, lastName, teamInfo.getName(), text);
                    break;
            }

            return pushText;
        } catch (Exception e) {
            MLog.e(e.getCause());
            return pushText;
        }
    }

    public static MessageBuilder builder() {
        return new MessageBuilder();
    }

    public static NotifyMsgBuilder notifyMsgBuilder() {
        return new NotifyMsgBuilder();
    }

    public MessageBuilder() {
    }

    public MessageBuilder atAppkeys(String atAppkeys) {
        this.atAppkeys = atAppkeys;
        return this;
    }

    public MessageBuilder atIds(String atIds) {
        this.atIds = atIds;
        return this;
    }

    public MessageBuilder body(String body) {
        this.body = body;
        return this;
    }

    /**
     * The steps run in order: scene and recipient, appkey, session id, then subtype. Later steps
     * read the sid and toAppkey that earlier steps may have filled.
     */
    public IMMessage build() {
        IMMessage message = new IMMessage();
        message.setFName(CommonApplication.getApp().getLastName());
        message.setFId(MIMClient.getUsername());
        message.setAtIds(this.atIds);
        message.setAtAppkeys(this.atAppkeys);
        String fApp = SidManagerAccessor.getSidManager().getCrossDomainAppkey(this.sid);
        String sApp = MIMClient.getAppKey();
        // Sending to one's own username uses scene "p2p_pc" and skips the session-type check.
        if (TextUtils.equals(this.uid, MIMClient.getUsername())) {
            message.setScene("p2p_pc");
            message.setToId(this.uid);
        } else {
            // Session types other than contact and group chat leave scene and toId unset.
            switch (MIMClient.getManager(SidManager.class).getType(this.sid, fApp, sApp)) {
                case CONTACT:
                    message.setScene("p2p");
                    message.setToId(this.uid);
                    break;
                case GROUPCHAT:
                    message.setScene("team_g");
                    message.setToId(this.sid);
                    break;
            }
        }

        // The organization-user lookup happens only for contacts whose appkey is still empty.
        // Without a stored user, the app's own appkey is used.
        if (MIMClient.getManager(SidManager.class).getType(this.sid, fApp, sApp) == SidType.CONTACT && TextUtils.isEmpty(this.toAppkey)) {
            BaseOrganizationUser tu = OrganizationUserDao.getInstance().queryForId(this.uid, null);
            if (tu != null) {
                this.toAppkey = tu.getAppkey();
            } else {
                this.toAppkey = MIMClient.getAppKey();
            }
        }

        // A contact on a different appkey gets a cross-domain session id built from the sid and
        // both appkeys, with fApp set to the sender's appkey. Every other case keeps the sid,
        // deriving it first if it is empty, and clears fApp.
        if (MIMClient.getManager(SidManager.class).getType(this.sid, fApp, sApp) == SidType.CONTACT && !TextUtils.isEmpty(this.toAppkey) && !TextUtils.equals(this.toAppkey, MIMClient.getAppKey())) {
            message.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(this.sid, MIMClient.getAppKey(), this.toAppkey));
            message.setfApp(MIMClient.getAppKey());
        } else {
            if (TextUtils.isEmpty(this.sid)) {
                this.sid = MIMClient.getManager(SidManager.class).getChatSid(CommonApplication.getAppContext().getLastUid(), this.uid);
            }

            message.setSId(this.sid);
            message.setfApp(null);
        }

        // For group chats this stays null unless the toAppkey setter was used.
        message.setApp_key(this.toAppkey);
        message.setForwardId(null);
        message.setSetting("");
        Context context = BaseApplication.getInstance();
        // Chat is the default type; only the P2P red-packet tip changes it.
        message.setType(MessageType.MESSAGE_CHAT.getTypeValue());
        // With no subtype set, the subtype, push text and delivery state are all left unset. Push
        // previews below are built from this.sid, which may differ from the cross-domain sid set
        // on the message.
        if (this.subType != null) {
            message.setSubType(this.subType.getValue());
            switch (this.subType) {
                // Image, file, audio and location start in FILE_UPLOADING; the other listed
                // subtypes start in MSG_SENDING. Subtypes not listed get neither a push text nor a
                // delivery state.
                case MESSAGE_CHAT_IMAGE:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_image)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
                    break;
                case MESSAGE_CHAT_FILE:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_file)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
                    break;
                case MESSAGE_CHAT_AUDIO:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_audio)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
                    break;
                case MESSAGE_CHAT_LOCATION:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_location)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
                    break;
                case MESSAGE_CHAT_TOMAN:
                // Plain and mention messages use the body itself as the preview, shortened to 40
                // characters.
                case MESSAGE_CHAT_COMMON:
                    message.setPush(this.formatPushText(this.sid, this.body));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    break;
                case MESSAGE_CHAT_TELEPHONE:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_midea_call)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    break;
                case MESSAGE_CHAT_RED_PACKET:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_red_pack)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    break;
                case MESSAGE_CHAT_BULLETIN:
                    // The bulletin label is prefixed to the body, and the result is not shortened.
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_bulletin) + this.body));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    break;
                case MESSAGE_CHAT_RED_PACKET_TIP:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_redpack_tip)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    // The body must be JSON for ElementSplitLucyMoney; malformed JSON throws out
                    // of build. When it parses, the message goes p2p to sendToId, but the session
                    // id is unchanged.
                    IMMessage.ElementSplitLucyMoney money = new Gson().fromJson(this.body, IMMessage.ElementSplitLucyMoney.class);
                    if (money != null) {
                        message.setToId(money.sendToId);
                        message.setScene("p2p");
                    }
                    break;
                case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                    // This tip has no push text. When the body parses, it also gets its own
                    // session id from sendToId and splitId and becomes a normal notification.
                    message.setPush("");
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    IMMessage.ElementSplitLucyMoney moneyp2p = new Gson().fromJson(this.body, IMMessage.ElementSplitLucyMoney.class);
                    if (moneyp2p != null) {
                        message.setToId(moneyp2p.sendToId);
                        message.setSId(MIMClient.getManager(SidManager.class).getChatSid(moneyp2p.sendToId, moneyp2p.splitId));
                        message.setScene("p2p");
                        message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                    }
                    break;
                case MESSAGE_CHAT_VIDEO_CONFERENCE:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_video_conference)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    break;
                case MESSAGE_CHAT_STICKER:
                    // Uses the text given to push(); a null pushText is formatted as "null".
                    message.setPush(this.formatPushTextOrEmpty(this.sid, this.pushText));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                    break;
                case MESSAGE_CHAT_AV_CHAT:
                    message.setPush(this.formatPushTextOrEmpty(this.sid, context.getString(R.string.message_session_type_avchat)));
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
            }
        }

        message.setBody(this.body);
        message.setIsLocalRead(1);

        // The 0x0008 flag is added only when IMTime does not report a fixed time; the timestamp
        // comes from IMTime either way.
        if (!IMTime.isFixed()) {
            message.addFlags(0x0008);
        }
        message.setTimestamp(IMTime.currentTimeMillis());
        return message;
    }

    @WorkerThread
    public void buildAndSend() {
        IMMessage message = this.build();
        ChatManagerAccessor.getChatManager().prepareSendMsg(message, executeCallback);
        ChatManagerAccessor.getChatManager().sendMsg(message);
    }

    public Observable<IMMessage> buildObservable() {
        // Nothing is built until subscription, and every subscription builds and sends a new
        // message, so subscribing twice sends twice.
        return Observable.fromCallable(this::build)
                .doOnNext(message -> {
                    ChatManagerAccessor.getChatManager().prepareSendMsg(message, executeCallback);
                    ChatManagerAccessor.getChatManager().sendMsg(message);
                })
                ;
    }

    public MessageBuilder executeCallback(boolean executeCallback) {
        this.executeCallback = executeCallback;
        return this;
    }

    public MessageBuilder push(String pushText) {
        this.pushText = pushText;
        return this;
    }

    public MessageBuilder sid(String sid) {
        this.sid = sid;
        return this;
    }

    public MessageBuilder subType(MessageType.SubType subType) {
        this.subType = subType;
        return this;
    }

    public MessageBuilder toAppkey(String toAppkey) {
        // A non-empty value here skips the organization-user lookup in build.
        this.toAppkey = toAppkey;
        return this;
    }

    public MessageBuilder uid(String uid) {
        this.uid = uid;
        return this;
    }
}
