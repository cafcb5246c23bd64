/*
 * Stores string settings in MMKV-backed McPreferences. Each call picks either a shared default
 * store or an encrypted per-user store named CONFIG_PREFIX plus the uid. Keys that begin with
 * "user_" go to the user store unless the caller passes the scope. Booleans and ints are written
 * as text and parsed back when read. A read from the shared store that comes back empty is retried
 * in the current user's store. migratedToMcPreferences copies the old SQLite configinfo rows into
 * these stores once, guarded by a flag kept in the shared store.
 */
package com.branoro.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.MMKVExtension;
import com.drarezo.util.McPreferences;
import com.branoro.database.McConfigDatabaseHelper;

/**
 * 配置bean
 */

public class ConfigBean {

    public static final String CONFIG_PREFIX = "config_";
    public static final String MIGRATED_KEY = "config_migrated";
    public static ConfigBean instance = null;

    /**
     * Sets the scope for every overload that takes no explicit userScope flag. A null key throws
     * here, before any store is opened.
     */
    private boolean isUserKey(String key) {
        return key.startsWith("user_");
    }

    /**
     * With userScope the store ID is CONFIG_PREFIX plus the uid, so uid "42" opens "config_42" in
     * encrypted mode. Without it the default store is returned and uid is ignored.
     */
    @NonNull
    private McPreferences getPreferences(String uid, boolean userScope) {
        // 2: 多进程模式
        if (userScope) {
            String defaultName = CONFIG_PREFIX + uid;
            return MMKVExtension.Companion.mmkvWithIDcrypt(defaultName, 2);
        } else {
            return MMKVExtension.Companion.defaultMMKV(2);
        }
    }

    /**
     * Lazy double-checked creation, so every caller shares one instance with no per-instance
     * state.
     */
    public static ConfigBean getInstance() {
        if (instance == null) {
            synchronized (ConfigBean.class) {
                if (instance == null) {
                    instance = new ConfigBean();
                }
            }
        }
        return instance;
    }

    /**
     * 批量清除数据
     *
     * @param keys 键
     */
    public void clear(String... keys) {
        // Clearing writes an empty string instead of removing the key. Each key is cleared in the
        // scope given by its prefix.
        for (String key : keys) {
            config(key, "");
        }
    }

    public boolean config(String key, String value) {
        return config(key, value, isUserKey(key));
    }

    public boolean config(String key, boolean value) {
        return config(key, value, isUserKey(key));
    }

    public boolean config(String key, Integer value) {
        return config(key, value, isUserKey(key));
    }

    /**
     * 查询
     *
     * @param key 键
     * @return 返回相应的值
     */
    public String get(String key) {
        return get(key, null, isUserKey(key));
    }

    /**
     * 查询
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 返回相应的值
     */
    public String get(String key, String defaultValue) {
        return get(key, defaultValue, isUserKey(key));
    }

    /**
     * Returns defaultValue without reading when a user-scoped read is asked for while MucSdk
     * cannot log in or has no uid. Any exception thrown while reading also returns defaultValue.
     */
    public String get(String key, String defaultValue, boolean userScope) {
        try {
            // && binds tighter than ||, so this reads as "shared scope, or (can log in and uid
            // non-empty)".
            if (!userScope || MucSdk.canLogin() && !TextUtils.isEmpty(MucSdk.uid())) {
                McPreferences mcPreferences;
                if (userScope) {
                    mcPreferences = getPreferences(MucSdk.uid(), true);
                } else {
                    mcPreferences = getPreferences(null, false);
                }
                String value = mcPreferences.getString(key, defaultValue);
                // An empty shared value is retried in the current user's store with the same
                // default. A missing key yields defaultValue, so a null or empty default also
                // takes this path.
                if (TextUtils.isEmpty(value) && !userScope) {
                    return getPreferences(MucSdk.uid(), true).getString(key, defaultValue);
                }
                return value;
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case. A missing key gives null, and
     * so false.
     */
    public boolean getBoolean(String key) {
        return Boolean.valueOf(get(key));
    }

    public boolean config(String key, boolean value, boolean userScope) {
        return config(key, value + "", userScope);
    }

    /**
     * A missing, empty or non-numeric value gives -1; for example "12a" gives -1. A stored "-1"
     * looks the same as a failure.
     */
    public int getInt(String key) {
        try {
            return Integer.parseInt(get(key, null, isUserKey(key)));
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean config(String key, int value, boolean userScope) {
        return config(key, value + "", userScope);
    }

    /**
     * Unlike get, a write does not check login state and uses whatever MucSdk.uid() returns for
     * the user scope. On exception it logs and returns false.
     */
    public boolean config(String key, String value, boolean userScope) {
        try {
            McPreferences mcPreferences;
            if (userScope) {
                mcPreferences = getPreferences(MucSdk.uid(), true);
            } else {
                mcPreferences = getPreferences(null, false);
            }
            mcPreferences.putString(key, value);
            return true;
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    /**
     * Reads with the uid saved under "sys_last_login_uid" instead of the live session uid. That
     * key has no "user_" prefix, so it is read from the shared store. Returns defaultValue when no
     * uid is saved. This method has no shared-to-user fallback and catches no exceptions.
     */
    public String getCompat(String key, String defaultValue, boolean userScope) {
        String uid = null;
        if (userScope) {
            uid = get("sys_last_login_uid");
            if (TextUtils.isEmpty(uid)) {
                return defaultValue;
            }
        }
        return getPreferences(uid, userScope).getString(key, defaultValue);
    }

    /**
     * 把sqlite存储的配置信息转移到MMkv中
     */
    @WorkerThread
    public void migratedToMcPreferences() {
        McPreferences defMc = getPreferences(null, false);
        // The flag is checked first, so calls after a successful migration return at once.
        if (defMc.getBoolean(MIGRATED_KEY, false)) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = McConfigDatabaseHelper.getHelper().getReadableDatabase();
            cursor = db.query("configinfo", new String[]{"config_key", "config_value", "uid"},
                    null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(0);
                    String value = cursor.getString(1);
                    String uid = cursor.getString(2);
                    McPreferences mc;
                    // Rows with an empty uid go to the shared store. Every other row goes to the
                    // user store for that row's uid.
                    if (!TextUtils.isEmpty(uid)) {
                        mc = getPreferences(uid, true);
                    } else {
                        mc = defMc;
                    }
                    mc.putString(key, value);
                } while (cursor.moveToNext());
                // The table is emptied only when it held rows; an empty table still sets the flag.
                // If an exception happens first, the flag stays unset and the next call copies the
                // rows again, overwriting them with the same values.
                db.delete("configinfo", null, null);
            }
            defMc.putBoolean(MIGRATED_KEY, true);
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
