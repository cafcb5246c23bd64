package com.drarezo.im.api.manager;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.SessionFilterType;

import java.util.List;
import java.util.concurrent.Callable;

/** Sessions (conversations) of the logged-in user: the local Session table. */
public interface SessionManager {
    /** The manager MIMClient holds for the logged-in user. */
    static SessionManager get() {
        return MIMClient.getManager(SessionManager.class);
    }

    IMSession query(String sid) throws java.sql.SQLException;

    List<IMSession> queryAll();

    List<IMSession> queryByAidType(int aidType, SessionFilterType filterType);

    List<IMSession> queryLikeName(String pattern);

    List<IMSession> querySticky();

    void createOrUpdate(IMSession session);

    /** Stores the session with the latest stored message of its sid. */
    IMSession createWithLatestMessage(IMSession session);

    void delete(String sid);

    void clear();

    /** Sum of the unread counts of the shown sessions of an aid type. */
    int getAllUnread(int aidType);

    /** The same sum, letting the query's SQLException through. */
    int queryUnreadByAid(int aidType) throws java.sql.SQLException;

    /** The sessions' peers, comma separated, newest first. */
    String getLastUidString();

    void hasReadBySids(String... sids);

    /** Marks read only the sessions whose latest message is not newer than timestamp. */
    void hasReadBySids(String[] sids, long timestamp);

    /** Recounts the unread of the sessions from their unread messages. */
    void updateUnreadBySids(String... sids);

    boolean inGroupAid(String sid);

    boolean inSNAid(String sid);

    /** Sums the unread of the sessions grouped under an aid (2: service numbers) into its entry. */
    Callable<Boolean> refreshAidUnreadCount(int aidType, boolean notify);

    void toggleTopSession(String sid, boolean top);

    /** A private group's session, opened with a tip. */
    IMSession privateGroupCreate(TeamInfo teamInfo, String tip);

    void restoreSendFailedState();

    /** After the message was deleted: its session shows the latest message left in it again. */
    void restorePreMessage(IMMessage message);

    /** Tells the session loaders and listeners that sessions changed. */
    void notifyChanged();

    void notifyChanged(IMSession session);
}
