/*
 * Shared string keys for saved settings and database columns. LAST_USERNAME and LAST_EMPID are
 * written after a successful login and read back by ImConnect as identity fallbacks, and
 * USER_DB_PWD_FORMAT is filled with the empId to name the setting that holds the user database
 * key.
 */
package com.drarezo.im.core;

public class ImConstants {
    public static final String OPTION_KEY = "option";
    public static final String KEY2 = "key2";

    @Deprecated
    public static final String IM_USER = "imuser";
    @Deprecated
    public static final String SERVERS = "servers";
    public static final String LAST_USERNAME = "im_last_username";
    public static final String LAST_EMPID = "im_last_empid";

    @Deprecated
    public static final String LAST_LOGIN_TIME = "last_login_time";


    @Deprecated
    public static final String KEY_VERSION_CODE = "key_version_code";
    @Deprecated
    public static final String KEY_USER_PASSWORD = "key_user_password";

    public static final String ID_COLUMN = "_id";
    public static final String KEY_COLUMN = "_key";

    public static final String COMMON_VERSION_CODE = "common_version_code";
    public static final String USER_DB_PWD_FORMAT = "common_user_db_pwd_%s";

    public static final String USER_STICKY_TOP_ADD = "user_sticky_top_add";

    public static final String USER_STICKY_TOP_REMOVE = "user_sticky_top_remove";
}
