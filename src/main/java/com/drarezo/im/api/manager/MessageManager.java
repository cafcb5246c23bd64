package com.drarezo.im.api.manager;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;

import java.sql.SQLException;
import java.util.List;

/** Messages of the logged-in user: the local Message table, and the server's history (roaming). */
public interface MessageManager {
    /** Inserts, or updates the stored row with the same mid (or id). */
    void createOrUpdate(IMMessage message) throws SQLException;

    /** createOrUpdate of each message, in one batch. */
    void createOrUpdate(List<IMMessage> messages) throws SQLException;

    /** createOrUpdate, then tells the message listeners the message changed. */
    void createOrUpdateForNotify(IMMessage message) throws SQLException;

    /** Stores the messages whose mid is not stored yet. */
    void createIfNotExists(List<IMMessage> messages);

    IMMessage queryByMid(String mid);

    List<IMMessage> queryByMid(String... mids);

    IMMessage queryById(int id);

    /** The message waiting for its send result, by its local sequence. */
    IMMessage querySent(String msgLocalSeq);

    /** A page of a session's visible messages, newest pageSize after offset, returned oldest first. */
    List<IMMessage> queryChatList(String sid, long pageSize, int offset, boolean asc);

    /** Unread messages of a session that mention me, oldest first (or newest first). */
    List<IMMessage> queryAtMsgList(String sid, boolean asc);

    /** How many messages of the session are at or after this one. */
    long queryMsgOffset(IMMessage message);

    /** How many messages of the session are at or after the time. */
    long getMsgOffset(String sid, long timestamp);

    long countByBody(String body);

    List<IMRawColumn> query(String sql, String... args);

    IMMessage parse(IMRawColumn column, IMMessage message);

    /** The server's history of a session from a time (seconds) on. */
    List<IMMessage> getRoamingMessage(String sid, long timestamp, int pageSize, int... filterSubType) throws Exception;

    List<IMMessage> getRoamingMessageByBeginId(String sid, String beginMid, int pageSize, int... filterSubType) throws Exception;

    List<IMMessage> getRoamingMessageByEndId(String sid, String endMid, int pageSize, int... filterSubType) throws Exception;

    /** Marks every message of the sessions as read here (and no longer @me). */
    void hasReadBySids(String... sids);

    void changeAtMeState(boolean atMe, String... mids);

    void updateDeliveryState(String mid, int state);

    void updateVisible(String mid, int visible);

    /** A member's new nickname on the messages they sent in the team. */
    void updateFname(String account, String teamId, String fName);

    /** Removes the messages with this body from this sender in this session. */
    void remove(String body, String fId, String sId);

    /** Deletes this one message from the local store (the chat's "delete"). */
    void remove(IMMessage message);

    /** Messages left "sending" (e.g. by a crash) become "send failed". */
    void restoreSendFailedState();

    void clear(String sid);

    void clearAll();
}
