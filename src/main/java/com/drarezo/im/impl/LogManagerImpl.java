package com.drarezo.im.impl;

import android.util.Log;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.LogManager;
import com.drarezo.im.model.LoginHistory;
import com.j256.ormlite.dao.Dao;

import app.im.database.ImCommonHelperAccess;

import java.util.IllegalFormatException;

/** Logs to logcat under "MIMClient"; login history lives in the common database. */
public class LogManagerImpl implements LogManager {
    private static final String TAG = "MIMClient";

    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }

    @Override
    public void v(String msg, Object... args) {
        if (MIMClient.isDebug()) {
            Log.v(TAG, format(msg, args));
        }
    }

    @Override
    public void d(String msg, Object... args) {
        if (MIMClient.isDebug()) {
            Log.d(TAG, format(msg, args));
        }
    }

    @Override
    public void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    @Override
    public void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    @Override
    public void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    @Override
    public void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    @Override
    public boolean existsLoginUser(String username) {
        try {
            Dao<LoginHistory, Integer> dao = ImCommonHelperAccess.getCommonHelper().getLoginHistoryDao();
            return dao.queryBuilder().where().eq("username", username).countOf() > 0;
        } catch (Exception e) {
            e(e);
            return false;
        }
    }

    /** One row per employee: an earlier row of the same empId is replaced. */
    @Override
    public void saveLoginHistory(String username, String empId) {
        try {
            Dao<LoginHistory, Integer> dao = ImCommonHelperAccess.getCommonHelper().getLoginHistoryDao();
            dao.executeRaw("DELETE FROM LoginHistory WHERE empId = ?", empId);
            dao.create(new LoginHistory(username, empId, System.currentTimeMillis()));
        } catch (Exception e) {
            e(e);
        }
    }
}
