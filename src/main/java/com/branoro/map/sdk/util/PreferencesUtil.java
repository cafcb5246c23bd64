package com.branoro.map.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Values a module page keeps on the device, by key. */
public final class PreferencesUtil {
    private static final String NAME = "module_preferences";

    private PreferencesUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void removeValue(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    /** The value, or "" when none was set. */
    public static String getValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }
}
