package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.mam.MamSdk;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/** When modules were opened (ModuleHistoryTable). */
public class ModuleHistoryDao {
    private final Context context;

    private ModuleHistoryDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The table in the database of the employee logged in now. */
    private Dao<ModuleHistoryInfo, Integer> dao() {
        try {
            return MamOpenHelper.getByEmpId(context, MamSdk.empId()).getDao(ModuleHistoryInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ModuleHistoryDao getInstance(Context context) {
        return new ModuleHistoryDao(context);
    }

    /** The last count modules opened, newest first. */
    public List<ModuleHistoryInfo> queryForLastTime(int count) throws SQLException {
        return dao().queryBuilder().orderBy("lastTime", false).limit((long) count).query();
    }

    /** Records an opening of the module; answers how often it was opened. */
    public int increaseCount(ModuleInfo module) throws SQLException {
        ModuleHistoryInfo history = new ModuleHistoryInfo();
        history.setIdentifier(module.getIdentifier());
        history.setName(module.getName());
        history.setIcon(module.getIcon());
        history.setLastTime(System.currentTimeMillis());
        dao().create(history);
        return (int) dao().queryBuilder().where().eq("identifier", new SelectArg(module.getIdentifier())).countOf();
    }
}
