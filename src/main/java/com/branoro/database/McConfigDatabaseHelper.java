package com.branoro.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.commonui.CommonApplication;

/**
 * The database the settings were kept in before they moved to McPreferences: table configinfo
 * (config_key, config_value, uid). ConfigBean reads it once and moves its rows.
 */
public class McConfigDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "mc_config.db";
    public static final int DATABASE_VERSION = 1;

    private static McConfigDatabaseHelper helper;

    private McConfigDatabaseHelper() {
        super(CommonApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized McConfigDatabaseHelper getHelper() {
        if (helper == null) {
            helper = new McConfigDatabaseHelper();
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS configinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " config_key TEXT, config_value TEXT, uid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
