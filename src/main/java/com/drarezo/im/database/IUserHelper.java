package com.drarezo.im.database;

import com.j256.ormlite.dao.Dao;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMSession;
import com.drarezo.im.api.model.IMSetting;
import com.drarezo.im.database.dao.FileDao;
import com.drarezo.im.database.dao.GroupMemberDao;
import com.drarezo.im.database.dao.TeamInfoDao;

import java.sql.SQLException;

/**
 * Contract for a per-user database; each user gets a file named from DB_NAME_FORMAT, such as
 * "im_42.db" for id 42.
 */
public interface IUserHelper {
    @Deprecated
    String LEGACY_DB_NAME_FORMAT = "%s_IM.db";

    String DB_NAME_FORMAT = "im_%s.db";

    int MAX_CONNECTIONS = 20;
	/**
	 * 数据库名字
	 */
    String getDbName();

	/**
	 * 数据库版本
	 */
	int getVersion();

	/**
	 * 平台设置
	 */
	Dao<IMSetting, Integer> getSettingDao() throws SQLException;

	/**
	 * 会话表
	 */
	Dao<IMSession, Integer> getSessionDao() throws SQLException;

	/**
	 * 文件
	 */
	FileDao getFileDao() throws SQLException;

	/**
	 * 群成员
	 */
	GroupMemberDao getGroupMemberDao() throws SQLException;

	/**
	 * 消息
	 */
	Dao<IMMessage, Integer> getMessageDao() throws SQLException;

	/**
	 * 群信息表
	 */
	TeamInfoDao getTeamInfoDao() throws SQLException;

	/**
	 * 释放数据库
	 */
	void release();

	/**
	 * The names the callers use for the dao getters above.
	 */
	default TeamInfoDao getTeamDao() {
		try {
			return getTeamInfoDao();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	default GroupMemberDao getMemberDao() throws SQLException {
		return getGroupMemberDao();
	}

	default int getDbVersion() {
		return getVersion();
	}

	default String getDatabaseName() {
		return getDbName();
	}

	/**
	 * Brings the user database to the current version once the user is known.
	 */
	Upgrader getUpgrader();

	interface Upgrader {
		void upgrade();
	}
}
