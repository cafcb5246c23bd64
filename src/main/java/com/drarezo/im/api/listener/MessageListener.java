package com.drarezo.im.api.listener;

import app.im.listener.defaults.MessageListenerDefaults;
import app.trace.aspect.EventTracer;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import androidx.annotation.MainThread;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

/**
 * IM callbacks; every method has a default body (MessageListenerDefaults), so listeners override only what they need.
 */
public interface MessageListener extends ImListener {
    JoinPoint.StaticPart ajc$tjp_0 = EventTracer.staticPart(MessageListener.class, "received");
    JoinPoint.StaticPart ajc$tjp_1 = EventTracer.staticPart(MessageListener.class, "unhandled");
    JoinPoint.StaticPart ajc$tjp_2 = EventTracer.staticPart(MessageListener.class, "sendFailed");
    JoinPoint.StaticPart ajc$tjp_3 = EventTracer.staticPart(MessageListener.class, "sendSuccess");
    JoinPoint.StaticPart ajc$tjp_4 = EventTracer.staticPart(MessageListener.class, "sending");
    JoinPoint.StaticPart ajc$tjp_5 = EventTracer.staticPart(MessageListener.class, "hasRead");
    JoinPoint.StaticPart ajc$tjp_6 = EventTracer.staticPart(MessageListener.class, "mineRead");
    JoinPoint.StaticPart ajc$tjp_7 = EventTracer.staticPart(MessageListener.class, "readStatusChange");
    JoinPoint.StaticPart ajc$tjp_8 = EventTracer.staticPart(MessageListener.class, "readStatusChange4Session");
    JoinPoint.StaticPart ajc$tjp_9 = EventTracer.staticPart(MessageListener.class, "recall");
    JoinPoint.StaticPart ajc$tjp_10 = EventTracer.staticPart(MessageListener.class, "avNotice");
    JoinPoint.StaticPart ajc$tjp_11 = EventTracer.staticPart(MessageListener.class, "serviceNo");
    JoinPoint.StaticPart ajc$tjp_12 = EventTracer.staticPart(MessageListener.class, "beforeSend");
    JoinPoint.StaticPart ajc$tjp_13 = EventTracer.staticPart(MessageListener.class, "clear");
    JoinPoint.StaticPart ajc$tjp_14 = EventTracer.staticPart(MessageListener.class, "notify");
    JoinPoint.StaticPart ajc$tjp_15 = EventTracer.staticPart(MessageListener.class, "roamingSyncDone");
    JoinPoint.StaticPart ajc$tjp_16 = EventTracer.staticPart(MessageListener.class, "syncOffMsgDone");

    @WorkerThread
    default void received(List<IMMessage> list) {
        MessageListenerDefaults.$default$received(this, list);
    }

    @WorkerThread
    default void unhandled(List<IMMessage> list) {
        MessageListenerDefaults.$default$unhandled(this, list);
    }

    @WorkerThread
    default void sendFailed(IMMessage message, String code, String errorMessage) {
        MessageListenerDefaults.$default$sendFailed(this, message, code, errorMessage);
    }

    @MainThread
    default void sendSuccess(IMMessage message) {
        MessageListenerDefaults.$default$sendSuccess(this, message);
    }

    @MainThread
    default void sending(IMMessage message) {
        MessageListenerDefaults.$default$sending(this, message);
    }

    @MainThread
    default void hasRead(String... messageIds) {
        MessageListenerDefaults.$default$hasRead(this, messageIds);
    }

    @MainThread
    default void mineRead(String[] messageIds, String[] sessionIds) {
        MessageListenerDefaults.$default$mineRead(this, messageIds, sessionIds);
    }

    @MainThread
    default void readStatusChange(IMMessage message) {
        MessageListenerDefaults.$default$readStatusChange(this, message);
    }

    @MainThread
    default void readStatusChange4Session(List<IMMessage> list) {
        MessageListenerDefaults.$default$readStatusChange4Session(this, list);
    }

    @MainThread
    default void recall(List<IMMessage> list) {
        MessageListenerDefaults.$default$recall(this, list);
    }

    @MainThread
    default void avNotice(IMMessage message) {
        MessageListenerDefaults.$default$avNotice(this, message);
    }

    @WorkerThread
    default void serviceNo(List<IMMessage> list) {
        MessageListenerDefaults.$default$serviceNo(this, list);
    }

    @MainThread
    default void beforeSend(IMMessage message, Throwable throwable) {
        MessageListenerDefaults.$default$beforeSend(this, message, throwable);
    }

    @MainThread
    default void clear(String sid) {
        MessageListenerDefaults.$default$clear(this, sid);
    }

    default void notify(IMMessage message) {
        MessageListenerDefaults.$default$notify(this, message);
    }

    default void roamingSyncDone() {
        MessageListenerDefaults.$default$roamingSyncDone(this);
    }

    @WorkerThread
    default void syncOffMsgDone() {
        MessageListenerDefaults.$default$syncOffMsgDone(this);
    }

}
