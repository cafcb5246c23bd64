package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branoro.commonui.CommonApplication;

/**
 * The older configuration store: table configinfo (config_key, config_value, uid), which
 * ConfigBean moves into MMKV once.
 */
public class McConfigDatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "mc_config.db";
    public static final int DATABASE_VERSION = 1;

    private static McConfigDatabaseHelper helper;

    public static synchronized McConfigDatabaseHelper getHelper() {
        if (helper == null) {
            helper = new McConfigDatabaseHelper(CommonApplication.getAppContext());
        }
        return helper;
    }

    public McConfigDatabaseHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS configinfo (config_key TEXT, config_value TEXT, uid TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
