package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.commonui.CommonApplication;

/** The app's shared preferences: one file for the device and one per user. */
public class PreferencesBean {
    public static final String DEFAULT_NAME = "preferences_default";
    public static final String USER_PREFIX = "preferences_user_";

    private static volatile PreferencesBean instance;

    public static PreferencesBean getInstance() {
        if (instance == null) {
            synchronized (PreferencesBean.class) {
                if (instance == null) {
                    instance = new PreferencesBean();
                }
            }
        }
        return instance;
    }

    public SharedPreferences getDefaultPreferences() {
        return CommonApplication.getAppContext().getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    /** The preferences of the given user; a null uid shares one file with the other unknown users. */
    public SharedPreferences getUserPreferences(String uid) {
        return CommonApplication.getAppContext().getSharedPreferences(USER_PREFIX + uid, Context.MODE_PRIVATE);
    }
}
