package com.drarezo.im.impl;

import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.SessionListener;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImListeners;
import com.drarezo.im.core.ImSessionCore;
import com.drarezo.im.rest.ImRestHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import app.im.database.ImUserHelperAccess;
import app.im.manager.LogManagerAccessor;
import app.im.manager.SessionManagerAccessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MessageManager on the user database's Message table (ORMLite). */
public class MessageManagerImpl implements MessageManager {

    private static Dao<IMMessage, Integer> dao() throws SQLException {
        return ImUserHelperAccess.getUserHelper().getMessageDao();
    }

    @Override
    public synchronized void createOrUpdate(IMMessage message) throws SQLException {
        Dao<IMMessage, Integer> dao = dao();
        if (message.getId() == 0 && !ImTextUtils.isEmpty(message.getMid())) {
            IMMessage stored = dao.queryBuilder().where().eq("mid", message.getMid()).queryForFirst();
            if (stored == null && !ImTextUtils.isEmpty(message.getMsgLocalSeq())) {
                stored = dao.queryBuilder().where().eq("msgLocalSeq", message.getMsgLocalSeq()).queryForFirst();
            }
            if (stored != null) {
                message.setId(stored.getId());
            }
        }
        if (message.getId() == 0) {
            dao.create(message);
        } else {
            dao.update(message);
        }
    }

    @Override
    public void createOrUpdate(List<IMMessage> messages) throws SQLException {
        try {
            dao().callBatchTasks(() -> {
                for (IMMessage message : messages) {
                    createOrUpdate(message);
                }
                return null;
            });
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    @Override
    public void createOrUpdateForNotify(IMMessage message) throws SQLException {
        createOrUpdate(message);
        ImListeners.newBuilder().type(MessageListener.class).sync().forEach(l -> l.notify(message));
    }

    @Override
    public void createIfNotExists(List<IMMessage> messages) {
        if (messages == null) {
            return;
        }
        for (IMMessage message : messages) {
            try {
                if (queryByMid(message.getMid()) == null) {
                    message.setId(0);
                    createOrUpdate(message);
                }
            } catch (SQLException e) {
                LogManagerAccessor.getLogManager().e(e);
            }
        }
    }

    @Override
    public IMMessage queryByMid(String mid) {
        try {
            return dao().queryBuilder().where().eq("mid", mid).queryForFirst();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return null;
        }
    }

    @Override
    public List<IMMessage> queryByMid(String... mids) {
        if (mids == null || mids.length == 0) {
            return new ArrayList<>();
        }
        try {
            return dao().queryBuilder().where().in("mid", (Object[]) mids).query();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return new ArrayList<>();
        }
    }

    @Override
    public IMMessage queryById(int id) {
        try {
            return dao().queryForId(id);
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return null;
        }
    }

    @Override
    public IMMessage querySent(String msgLocalSeq) {
        if (ImTextUtils.isEmpty(msgLocalSeq)) {
            return null;
        }
        try {
            return dao().queryBuilder().where().eq("msgLocalSeq", msgLocalSeq).queryForFirst();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return null;
        }
    }

    private QueryBuilder<IMMessage, Integer> visible(String sid) throws SQLException {
        QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder();
        qb.where().eq("sId", sid).and().eq("visible", 1);
        return qb;
    }

    @Override
    public List<IMMessage> queryChatList(String sid, long pageSize, int offset, boolean asc) {
        try {
            QueryBuilder<IMMessage, Integer> qb = visible(sid);
            qb.orderBy("timestamp", false).orderBy("id", false).limit(pageSize).offset((long) offset);
            List<IMMessage> list = qb.query();
            if (asc) {
                Collections.reverse(list);
            }
            return list;
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return new ArrayList<>();
        }
    }

    @Override
    public List<IMMessage> queryAtMsgList(String sid, boolean asc) {
        try {
            QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder();
            qb.where().eq("sId", sid).and().eq("isAtMe", 1).and().eq("isLocalRead", 0);
            qb.orderBy("timestamp", asc);
            return qb.query();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return new ArrayList<>();
        }
    }

    @Override
    public long queryMsgOffset(IMMessage message) {
        return getMsgOffset(message.getSId(), message.getTimestamp());
    }

    @Override
    public long getMsgOffset(String sid, long timestamp) {
        try {
            QueryBuilder<IMMessage, Integer> qb = dao().queryBuilder();
            qb.where().eq("sId", sid).and().eq("visible", 1).and().ge("timestamp", timestamp);
            return qb.countOf();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return 0;
        }
    }

    @Override
    public long countByBody(String body) {
        try {
            return dao().queryBuilder().where().eq("body", body).countOf();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            return 0;
        }
    }

    @Override
    public List<IMRawColumn> query(String sql, String... args) {
        List<IMRawColumn> list = new ArrayList<>();
        try (GenericRawResults<String[]> results = dao().queryRaw(sql, args)) {
            String[] names = results.getColumnNames();
            for (String[] row : results) {
                list.add(new IMRawColumn(names, row));
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return list;
    }

    @Override
    public IMMessage parse(IMRawColumn c, IMMessage m) {
        m.setId(c.getInt("id"));
        m.setBody(c.getString("body"));
        m.setSId(c.getString("sId"));
        m.setFId(c.getString("fId"));
        m.setFName(c.getString("fName"));
        m.setType(c.getInt("type"));
        m.setSubType(c.getInt("subType"));
        m.setToId(c.getString("toId"));
        m.setMsgDeliveryState(c.getInt("msgDeliveryState"));
        m.setMsgIsRemoteRead(c.getInt("msgIsRemoteRead"));
        m.setIsLocalRead(c.getInt("isLocalRead"));
        m.setIsAtMe(c.getInt("isAtMe"));
        m.setAtIds(c.getString("atIds"));
        m.setAtAppkeys(c.getString("atAppkeys"));
        m.setReadIds(c.getString("readIds"));
        m.setReadAppkeys(c.getString("readAppkeys"));
        m.setMsgIsDeleted(c.getInt("msgIsDeleted"));
        m.setfApp(c.getString("fApp"));
        m.setApp_key(c.getString("app_key"));
        m.setTimestamp(c.getLong("timestamp"));
        m.setPush(c.getString("push"));
        m.setSetting(c.getString("setting"));
        m.setRemoteExt(c.getString("remoteExt"));
        m.setScene(c.getString("scene"));
        m.setMsgLocalExt(c.getString("msgLocalExt"));
        m.setMsgState(c.getString("msgState"));
        m.setMsgLocalSeq(c.getString("msgLocalSeq"));
        m.setVisible(c.getInt("visible"));
        m.setMid(c.getString("mid"));
        m.setForwardId(c.getString("forwardId"));
        m.setFlags(c.getInt("flags"));
        m.setSq(c.getInt("sq"));
        return m;
    }

    @Override
    public List<IMMessage> getRoamingMessage(String sid, long timestamp, int pageSize, int... filterSubType) throws Exception {
        return ImRestHelper.getInstance().getRoamingMessage(sid, timestamp, pageSize, filterSubType);
    }

    @Override
    public List<IMMessage> getRoamingMessageByBeginId(String sid, String beginMid, int pageSize, int... filterSubType) throws Exception {
        return ImRestHelper.getInstance().getRoamingMessageByBeginId(sid, beginMid, pageSize, filterSubType);
    }

    @Override
    public List<IMMessage> getRoamingMessageByEndId(String sid, String endMid, int pageSize, int... filterSubType) throws Exception {
        return ImRestHelper.getInstance().getRoamingMessageByEndId(sid, endMid, pageSize, filterSubType);
    }

    @Override
    public void hasReadBySids(String... sids) {
        if (sids == null || sids.length == 0) {
            return;
        }
        try {
            UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
            ub.updateColumnValue("isLocalRead", 1);
            ub.where().in("sId", (Object[]) sids);
            ub.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void changeAtMeState(boolean atMe, String... mids) {
        if (mids == null || mids.length == 0) {
            return;
        }
        try {
            UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
            ub.updateColumnValue("isAtMe", atMe ? 1 : 0);
            ub.where().in("mid", (Object[]) mids);
            ub.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    private void updateColumn(String mid, String column, Object value) {
        try {
            UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
            ub.updateColumnValue(column, value);
            ub.where().eq("mid", mid);
            ub.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void updateDeliveryState(String mid, int state) {
        updateColumn(mid, "msgDeliveryState", state);
    }

    @Override
    public void updateVisible(String mid, int visible) {
        updateColumn(mid, "visible", visible);
    }

    @Override
    public void updateFname(String account, String teamId, String fName) {
        try {
            UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
            ub.updateColumnValue("fName", fName);
            ub.where().eq("fId", account).and().eq("sId", teamId);
            ub.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void remove(String body, String fId, String sId) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<IMMessage, Integer> db = dao().deleteBuilder();
            db.where().eq("body", body).and().eq("fId", fId).and().eq("sId", sId);
            db.delete();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void remove(IMMessage message) {
        try {
            dao().delete(message);
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void restoreSendFailedState() {
        try {
            UpdateBuilder<IMMessage, Integer> ub = dao().updateBuilder();
            ub.updateColumnValue("msgDeliveryState", IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
            ub.where().eq("msgDeliveryState", IMMessage.DeliveryState.MSG_SENDING.getState());
            ub.update();
            UpdateBuilder<IMMessage, Integer> files = dao().updateBuilder();
            files.updateColumnValue("msgDeliveryState", IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
            files.where().eq("msgDeliveryState", IMMessage.DeliveryState.FILE_UPLOADING.getState());
            files.update();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void clear(String sid) {
        try {
            com.j256.ormlite.stmt.DeleteBuilder<IMMessage, Integer> db = dao().deleteBuilder();
            db.where().eq("sId", sid);
            db.delete();
            // the session stays, showing no message of the cleared chat
            IMSession session = SessionManagerAccessor.getSessionManager().query(sid);
            if (session != null) {
                session.setMessage(null);
                session.setMsgId(0);
                session.setSubTitle(null);
                session.putExtra("extra_message", null);
                SessionManagerAccessor.getSessionManager().createOrUpdate(session);
            }
            ImListeners.newBuilder().type(MessageListener.class).uiThread().forEach(l -> l.clear(sid));
            ImListeners.newBuilder().type(SessionListener.class).uiThread().forEach(l -> l.clear(sid));
            ImSessionCore.getInstance().notifySessionChanged();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void clearAll() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }
}
