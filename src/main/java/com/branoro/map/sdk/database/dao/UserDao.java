package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.mam.MamSdk;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.MapUserInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/** The users the module platform logged in (MapUserInfo). */
public class UserDao {
    private final Context context;

    private UserDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The table in the database of the employee logged in now. */
    private Dao<MapUserInfo, String> dao() {
        try {
            return MamOpenHelper.getByEmpId(context, MamSdk.empId()).getDao(MapUserInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static UserDao getInstance(Context context) {
        return new UserDao(context);
    }

    public void createOrUpdate(MapUserInfo user) throws SQLException {
        dao().createOrUpdate(user);
    }
}
