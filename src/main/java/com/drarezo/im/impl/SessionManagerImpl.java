package com.drarezo.im.impl;

import com.drarezo.im.api.listener.SessionListener;
import com.drarezo.im.api.manager.IMTime;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.SessionFilterType;
import com.drarezo.im.api.type.SidType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImListeners;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.im.api.loader.SessionQuery;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import app.im.database.ImUserHelperAccess;
import app.im.manager.LogManagerAccessor;
import app.im.manager.MessageManagerAccessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** SessionManager on the user database's Session table (ORMLite). */
public class SessionManagerImpl implements SessionManager {
    /** Sessions grouped under the group assistant and the service number aid. */
    private static final int AID_GROUP = 1;
    private static final int AID_SERVICE_NO = 2;

    private static Dao<IMSession, Integer> dao() throws SQLException {
        return ImUserHelperAccess.getUserHelper().getSessionDao();
    }

    private static Dao<IMMessage, Integer> messageDao() throws SQLException {
        return ImUserHelperAccess.getUserHelper().getMessageDao();
    }

    @Override
    public IMSession query(String sid) throws SQLException {
        return dao().queryBuilder().where().eq("sid", sid).queryForFirst();
    }

    private IMSession find(String sid) {
        try {
            return query(sid);
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return null;
        }
    }

    @Override
    public List<IMSession> queryAll() {
        try {
            return dao().queryBuilder().orderBy("isTop", false).orderBy("last", false).query();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<IMSession> queryByAidType(int aidType, SessionFilterType filterType) {
        try {
            List<IMSession> list = dao().query(SessionQuery.createQuery(filterType, aidType));
            for (IMSession session : list) {
                SessionQuery.decorate(session);
            }
            return list;
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<IMSession> queryLikeName(String pattern) {
        try {
            QueryBuilder<IMSession, Integer> qb = dao().queryBuilder();
            qb.where().raw("name LIKE ? ESCAPE '/'", new com.j256.ormlite.stmt.SelectArg(com.j256.ormlite.field.SqlType.STRING, pattern));
            return qb.orderBy("last", false).query();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<IMSession> querySticky() {
        try {
            return dao().queryBuilder().orderBy("last", false).where().eq("isTop", true).query();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return new ArrayList<>();
        }
    }

    @Override
    public synchronized void createOrUpdate(IMSession session) {
        try {
            if (session.getId() == 0) {
                IMSession stored = find(session.getSid());
                if (stored != null) {
                    session.setId(stored.getId());
                }
            }
            if (session.getId() == 0) {
                dao().create(session);
            } else {
                dao().update(session);
            }
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public IMSession createWithLatestMessage(IMSession session) {
        try {
            IMMessage latest = messageDao().queryBuilder().orderBy("timestamp", false)
                    .where().eq("sId", session.getSid()).and().eq("visible", 1).queryForFirst();
            if (latest != null) {
                session.setMessage(latest);
                session.setMsgId(latest.getId());
                session.setLast(Math.max(session.getLast(), latest.getTimestamp()));
                session.putExtra("extra_message", IMMessage.getGson().toJson(latest));
            }
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        createOrUpdate(session);
        return session;
    }

    @Override
    public void restorePreMessage(IMMessage message) {
        IMSession session = find(message.getSId());
        if (session == null) {
            return;
        }
        try {
            IMMessage latest = messageDao().queryBuilder().orderBy("timestamp", false)
                    .where().eq("sId", session.getSid()).and().eq("visible", 1).queryForFirst();
            session.setMessage(latest);
            session.setMsgId(latest == null ? 0 : latest.getId());
            session.putExtra("extra_message", latest == null ? null : IMMessage.getGson().toJson(latest));
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        createOrUpdate(session);
        notifyChanged(session);
    }

    @Override
    public void delete(String sid) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<IMSession, Integer> db = dao().deleteBuilder();
            db.where().eq("sid", sid);
            db.delete();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void clear() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public int getAllUnread(int aidType) {
        try {
            return queryUnreadByAid(aidType);
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return 0;
    }

    @Override
    public int queryUnreadByAid(int aidType) throws SQLException {
        int sum = 0;
        for (IMSession session : dao().queryBuilder().where().eq("isShown", true).and().eq("aid_type", aidType).query()) {
            if (!session.isMute()) {
                sum += session.getUnread();
            }
        }
        return sum;
    }

    @Override
    public String getLastUidString() {
        StringBuilder sb = new StringBuilder();
        for (IMSession session : queryAll()) {
            if (!ImTextUtils.isEmpty(session.getUid()) && session.getSidType() == SidType.CONTACT.ordinal()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(session.getUid());
            }
        }
        return sb.toString();
    }

    @Override
    public void hasReadBySids(String... sids) {
        hasReadBySids(sids, Long.MAX_VALUE);
    }

    @Override
    public void hasReadBySids(String[] sids, long timestamp) {
        if (sids == null || sids.length == 0) {
            return;
        }
        try {
            UpdateBuilder<IMSession, Integer> ub = dao().updateBuilder();
            ub.updateColumnValue("unread", 0).updateColumnValue("hasAt", false);
            ub.where().in("sid", (Object[]) sids).and().le("last", timestamp);
            ub.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void updateUnreadBySids(String... sids) {
        if (sids == null) {
            return;
        }
        for (String sid : sids) {
            try {
                long unread = messageDao().queryBuilder().where().eq("sId", sid).and().eq("isLocalRead", 0)
                        .and().eq("visible", 1).countOf();
                UpdateBuilder<IMSession, Integer> ub = dao().updateBuilder();
                ub.updateColumnValue("unread", (int) unread);
                ub.where().eq("sid", sid);
                ub.update();
            } catch (SQLException e) {
                LogManagerAccessor.getLogManager().e(e);
            }
        }
    }

    @Override
    public boolean inGroupAid(String sid) {
        IMSession session = find(sid);
        return session != null && session.getAidType() == AID_GROUP;
    }

    @Override
    public boolean inSNAid(String sid) {
        IMSession session = find(sid);
        return session != null && session.getAidType() == AID_SERVICE_NO;
    }

    @Override
    public Callable<Boolean> refreshAidUnreadCount(int aidType, boolean notify) {
        return () -> {
            String aidSid = aidType == AID_SERVICE_NO ? "sn_aid" : "group_aid";
            IMSession aid = find(aidSid);
            if (aid == null) {
                return false;
            }
            aid.setUnread(getAllUnread(aidType));
            createOrUpdate(aid);
            if (notify) {
                notifyChanged(aid);
            }
            return true;
        };
    }

    @Override
    public void toggleTopSession(String sid, boolean top) {
        IMSession session = find(sid);
        if (session != null) {
            session.setTop(top);
            createOrUpdate(session);
            notifyChanged(session);
        }
    }

    @Override
    public IMSession privateGroupCreate(TeamInfo teamInfo, String tip) {
        IMSession session = IMSession.builder()
                .sid(teamInfo.getTeam_id())
                .uid(teamInfo.getTeam_id())
                .groupId(teamInfo.getTeam_id())
                .name(teamInfo.getName())
                .last(IMTime.currentTimeMillis())
                .isShown(true)
                .subTitle(tip)
                .sidType(SidType.GROUPCHAT.ordinal())
                .buildIfNotExits();
        createOrUpdate(session);
        notifyChanged(session);
        return session;
    }

    @Override
    public void restoreSendFailedState() {
        try {
            UpdateBuilder<IMSession, Integer> ub = dao().updateBuilder();
            ub.updateColumnValue("msgSendState", IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
            ub.where().eq("msgSendState", IMMessage.DeliveryState.MSG_SENDING.getState());
            ub.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void notifyChanged() {
        ImSessionCore.getInstance().notifySessionChanged();
    }

    @Override
    public void notifyChanged(IMSession session) {
        ImListeners.newBuilder().type(SessionListener.class).sync().forEach(l -> l.change(session));
        ImSessionCore.getInstance().notifySessionChanged();
    }
}
