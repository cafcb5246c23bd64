/*
 * Declares the chat operations: sending, forwarding and preparing messages, typing notices, read
 * receipts and recalls, plus raw byte sending and extended messages. Several operations come in
 * overloads. There are three hasMineRead forms, and three recall forms that take either a whole
 * message or explicit session, message-id and file lists.
 */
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

public interface ChatManager {


    void notifyInput(String sid, String uName);

    /**
     * Marks the given sessions as read by the current user.
     */
    void hasMineRead(Set<String> sids, String uName);

    boolean sendMsg(IMMessage message);

    void sendGroupAssistantMsg(List<IMMessage> messages);

    boolean forwardMsg(IMMessage imMessage);

    void sendBytes(byte[] data);

    void hasRead(IMMessage imMessage, String uName, String appKey);

    @Deprecated
    void hasMineRead(String sid, String uName, boolean isRunSync);

    /**
     * <p>当前聊天界面准备发送消息
     */
    void prepareSendMsg(IMMessage imMessage, boolean isNotify);

    /**
     * Declared to throw ImResponseException, the type that ImExceptionConsumer hands to onError
     * with its code and message.
     */
    String sendExtendMsg(BaseInfo baseInfo) throws ImResponseException;

    @CheckResult
    Callable<Boolean> hasMineRead(String sid, String uName);

    /**
     * Recalls the listed messages of a session and, if given, the listed files. Returns whether
     * the recall was sent.
     */
    boolean recall(@NonNull String sid, @NonNull String scene, @NonNull List<String> recalledMids,
                   @Nullable List<String> recalledFiles, @NonNull String uName, @Nullable String appKey,
                   @NonNull String toId, @NonNull MessageType.SubType subType);

    boolean recall(IMMessage imMessage,String uName, MessageType.SubType subType);

    boolean recall(IMMessage imMessage,String uName);
}
