/*
 * Declares the common database contract: two file names, a version, DAOs for settings and login
 * history, release, and a getDbVersion default that forwards to getVersion.
 */
package com.drarezo.im.database;

import com.j256.ormlite.dao.Dao;
import com.drarezo.im.api.model.IMSetting;
import com.drarezo.im.model.LoginHistory;

import java.sql.SQLException;

public interface ICommonHelper {
    @Deprecated
    String LEGACY_DB_NAME = "IM_Common.db";

    String DB_NAME = "im_common.db";

    Dao<IMSetting, Integer> getSettingDao() throws SQLException;

    String getDbName();

    int getVersion();

    Dao<LoginHistory, Integer> getLoginHistoryDao() throws SQLException;

    void release();

    default int getDbVersion() {
        return getVersion();
    }
}
