package com.branoro.map.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The module platform's database, one per employee (midea_map_&lt;empId&gt;.db): categories, modules,
 * the opening history and the logged-in user.
 */
public class MamOpenHelper extends OrmLiteSqliteOpenHelper {
    public static final String DEF_DATABASE_NAME = "midea_map_%s.db";
    public static final int VERSION = 14;

    private static final Map<String, MamOpenHelper> HELPERS = new HashMap<>();

    private final String empId;

    private MamOpenHelper(Context context, String empId) {
        super(context.getApplicationContext(), String.format(DEF_DATABASE_NAME, empId), null, VERSION);
        this.empId = empId;
    }

    /** The database of this employee (opened once, until close). */
    public static MamOpenHelper getByEmpId(Context context, String empId) {
        String key = TextUtils.isEmpty(empId) ? "default" : empId;
        synchronized (HELPERS) {
            MamOpenHelper helper = HELPERS.get(key);
            if (helper == null) {
                helper = new MamOpenHelper(context, key);
                HELPERS.put(key, helper);
            }
            return helper;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, CategoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, MapUserInfo.class);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(database, connectionSource);
    }

    /** The tables and their row counts, for error reports about a locked database. */
    public String dump() {
        StringBuilder sb = new StringBuilder(getDatabaseName()).append('\n');
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (tables.moveToNext()) {
                String table = tables.getString(0);
                sb.append(table).append(": ");
                try (Cursor count = db.rawQuery("SELECT count(*) FROM \"" + table.replace("\"", "\"\"") + "\"", null)) {
                    sb.append(count.moveToFirst() ? count.getLong(0) : 0);
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    @Override
    public void close() {
        super.close();
        synchronized (HELPERS) {
            HELPERS.remove(empId);
        }
    }
}
