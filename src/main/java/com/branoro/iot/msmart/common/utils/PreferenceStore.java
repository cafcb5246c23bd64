package com.branoro.iot.msmart.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好存储器
 *
 */
public final class PreferenceStore {

    /**
     * The constant PREFS_NAME.
     */
    public static final String PREFS_NAME = "ms_preferences";

    /**
     * 偏好存储器
     */
    public static SharedPreferences prefs;

    /**
     * The Editor.
     */
    public static SharedPreferences.Editor editor;

    /**
     * Init.
     *
     * @param context the context
     */
    public static void init(Context context) {
        // Only the first context is used. Later calls change nothing, even with a different
        // context.
        if (null == prefs) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // One editor is shared by every put, remove and clear below.
            editor = prefs.edit();
        }
    }

    /**
     * Put string.
     *
     * @param key   the key
     * @param value the value
     */
    public static void putString(String key, String value) {
        // init must run first. Otherwise editor is null and every put, remove or clear throws.
        editor.putString(key, value);
        // apply writes to disk asynchronously. The new value is visible to the getters right away.
        editor.apply();
    }

    /**
     * Put float.
     *
     * @param key   the key
     * @param value the value
     */
    public static void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Put long.
     *
     * @param key   the key
     * @param value the value
     */
    public static void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Put int.
     *
     * @param key   the key
     * @param value the value
     */
    public static void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Put boolean.
     *
     * @param key   the key
     * @param value the value
     */
    public static void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Gets string.
     *
     * @param key the key
     * @return the string
     */
    public static String getString(String key) {
        // A missing key returns null. The number getters return 0 and getBoolean returns false, so
        // a missing key and a stored zero look the same.
        return prefs.getString(key, null);
    }

    /**
     * Gets int.
     *
     * @param key the key
     * @return the int
     */
    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Gets boolean.
     *
     * @param key the key
     * @return the boolean
     */
    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Gets long.
     *
     * @param key the key
     * @return the long
     */
    public static long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * Gets float.
     *
     * @param key the key
     * @return the float
     */
    public static float getFloat(String key) {
        return prefs.getFloat(key, 0);
    }

    /**
     * Remove.
     *
     * @param key the key
     */
    public static void remove(String key) {
        editor.remove(key);
        editor.apply();
    }

    /**
     * Clear all.
     */
    public static void clearAll() {
        // This clears every key in ms_preferences, not only those written through this class.
        editor.clear();
        editor.apply();
    }
}
