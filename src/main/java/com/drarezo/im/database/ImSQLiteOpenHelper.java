package com.drarezo.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.im.file.db.FileInfo;
import app.im.manager.LogManagerAccessor;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.IMSetting;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.database.dao.FileDao;
import com.drarezo.im.database.dao.GroupMemberDao;
import com.drarezo.im.database.dao.TeamInfoDao;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The logged-in user's database, im_&lt;empId&gt;.db: messages, sessions, settings, teams, members
 * and files. One instance per user; release() closes it so the next user gets their own.
 */
public class ImSQLiteOpenHelper extends OrmLiteSqliteOpenHelper implements IUserHelper {
    public static final int VERSION = 29;

    private static ImSQLiteOpenHelper instance;

    private Dao<IMMessage, Integer> messageDao;
    private Dao<IMSession, Integer> sessionDao;
    private Dao<IMSetting, Integer> settingDao;
    private TeamInfoDao teamInfoDao;
    private GroupMemberDao groupMemberDao;
    private FileDao fileDao;

    private ImSQLiteOpenHelper(Context context, String databaseName) {
        super(context, databaseName, null, VERSION);
    }

    public static synchronized ImSQLiteOpenHelper getInstance() {
        if (instance == null) {
            instance = new ImSQLiteOpenHelper(MIMClient.getContext(), String.format(DB_NAME_FORMAT, MIMClient.getEmpId()));
        }
        return instance;
    }

    public static ImSQLiteOpenHelper getHelper() {
        return getInstance();
    }

    /** Whether no user database is open (there is nothing to release). */
    public static synchronized boolean isReady() {
        return instance == null;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, IMMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, IMSession.class);
            TableUtils.createTableIfNotExists(connectionSource, IMSetting.class);
            TableUtils.createTableIfNotExists(connectionSource, TeamInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Member.class);
            TableUtils.createTableIfNotExists(connectionSource, FileInfo.class);
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    @Override
    public String getDbName() {
        return getDatabaseName();
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public synchronized Dao<IMSetting, Integer> getSettingDao() throws SQLException {
        if (settingDao == null) {
            settingDao = getDao(IMSetting.class);
        }
        return settingDao;
    }

    @Override
    public synchronized Dao<IMSession, Integer> getSessionDao() throws SQLException {
        if (sessionDao == null) {
            sessionDao = getDao(IMSession.class);
        }
        return sessionDao;
    }

    @Override
    public synchronized FileDao getFileDao() throws SQLException {
        if (fileDao == null) {
            Dao<FileInfo, String> dao = getDao(FileInfo.class);
            fileDao = new FileDao(dao);
        }
        return fileDao;
    }

    @Override
    public synchronized GroupMemberDao getGroupMemberDao() throws SQLException {
        if (groupMemberDao == null) {
            Dao<Member, Long> dao = getDao(Member.class);
            groupMemberDao = new GroupMemberDao(dao);
        }
        return groupMemberDao;
    }

    @Override
    public synchronized Dao<IMMessage, Integer> getMessageDao() throws SQLException {
        if (messageDao == null) {
            messageDao = getDao(IMMessage.class);
        }
        return messageDao;
    }

    @Override
    public synchronized TeamInfoDao getTeamInfoDao() throws SQLException {
        if (teamInfoDao == null) {
            Dao<TeamInfo, String> dao = getDao(TeamInfo.class);
            teamInfoDao = new TeamInfoDao(dao);
        }
        return teamInfoDao;
    }

    /** The tables of the current version exist after upgrade (they are created when missing). */
    @Override
    public Upgrader getUpgrader() {
        return () -> onCreate(getWritableDatabase(), getConnectionSource());
    }

    @Override
    public void release() {
        synchronized (ImSQLiteOpenHelper.class) {
            try {
                close();
            } catch (Exception e) {
                LogManagerAccessor.getLogManager().e(e);
            } finally {
                if (instance == this) {
                    instance = null;
                }
            }
        }
    }
}
