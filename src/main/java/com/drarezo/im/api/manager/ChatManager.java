package com.drarezo.im.api.manager;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Sends, forwards, recalls and tracks read status for chat messages.
 */
public interface ChatManager {


    void notifyInput(String sessionKey, String myUserId);

    /**
     * Marks the given message ids in the session as read by the current user.
     */
    void hasMineRead(Set<String> messageIds, String sessionKey);

    /**
     * Returns whether the message was accepted for sending.
     */
    boolean sendMsg(IMMessage message);

    void sendGroupAssistantMsg(List<IMMessage> message);

    boolean forwardMsg(IMMessage imMessage);

    void sendBytes(byte[] data);

    void hasRead(IMMessage imMessage, String sessionKey, String userCode);

    @Deprecated
    void hasMineRead(String sessionKey, String messageId, boolean read);

    /**
     * <p>当前聊天界面准备发送消息
     */
    void prepareSendMsg(IMMessage imMessage, boolean actionSend);

    /**
     * Sends an extended-info message and returns a string result. Server failures are raised as
     * ImResponseException.
     */
    String sendExtendMsg(BaseInfo imExtendEntity) throws ImResponseException;

    @CheckResult
    Callable<Boolean> hasMineRead(String sessionKey, String messageId);

    /**
     * Recalls a message for the listed receivers and, if given, the cc receivers. Returns whether
     * the recall was sent.
     */
    boolean recall(@NonNull String contactId, @NonNull String messageId, @NonNull List<String> receiverIds,
                   @Nullable List<String> ccReceiverIds, @NonNull String senderId, @Nullable String senderDeviceId,
                   @NonNull String operatorId, @NonNull MessageType.SubType messageType);

    boolean recall(IMMessage imMessage,String fromUserId, MessageType.SubType messageType);

    /**
     * Overload without an explicit message subtype.
     */
    boolean recall(IMMessage imMessage,String fromUserId);
}
