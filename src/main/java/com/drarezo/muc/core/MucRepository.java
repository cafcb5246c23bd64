package com.drarezo.muc.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.IdmInfo;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserDetail;

/**
 * Local store of the login state: last account and password, the last login answer (its token
 * password is what auto login sends), the user record and the IDM single-sign-on info.
 * Values live in one private key-value file of the app.
 */
public final class MucRepository {
    static final String STORE = "muc_kv_store";
    static final String KEY_ACCOUNT = "last_account";
    static final String KEY_PASSWORD = "last_password";
    static final String KEY_LOGIN_INFO = "last_login_info";
    static final String KEY_UID = "last_uid";
    static final String KEY_EMP_ID = "last_emp_id";
    static final String KEY_USER_DETAIL = "user_detail";
    static final String KEY_IDM_INFO = "idm_info";

    private static volatile Context sContext;

    private MucRepository() {
    }

    /**
     * Binds the store to the application; called once by MucSdk.init.
     */
    public static void migrateToKvStore(Context context) {
        sContext = context.getApplicationContext();
    }

    @Nullable
    private static SharedPreferences store() {
        Context context = sContext;
        if (context == null && MucSdk.isSdkInitialized()) {
            context = sContext = MucSdk.getInstance().getContext();
        }
        return context == null ? null : context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        SharedPreferences sp = store();
        return sp == null ? "" : sp.getString(key, "");
    }

    private static void put(String key, String value) {
        SharedPreferences sp = store();
        if (sp != null) {
            sp.edit().putString(key, value).commit();
        }
    }

    private static void remove(String key) {
        SharedPreferences sp = store();
        if (sp != null) {
            sp.edit().remove(key).commit();
        }
    }

    public static String lastAccount() {
        return get(KEY_ACCOUNT);
    }

    public static void storeLastAccount(String account) {
        put(KEY_ACCOUNT, account);
    }

    public static String lastPassword() {
        return get(KEY_PASSWORD);
    }

    public static void storePassword(String password) {
        put(KEY_PASSWORD, password);
    }

    public static void clearPW() {
        remove(KEY_PASSWORD);
    }

    /**
     * The token password of the last login answer, which auto login sends in place of the password.
     */
    public static String lastW() {
        LoginInfo info = lastLoginInfo();
        if (info == null || info.getTokenPwdInfo() == null) {
            return "";
        }
        String tokenPwd = info.getTokenPwdInfo().getTokenPwd();
        return tokenPwd == null ? "" : tokenPwd;
    }

    @Nullable
    public static LoginInfo lastLoginInfo() {
        String json = get(KEY_LOGIN_INFO);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, LoginInfo.class);
    }

    /**
     * Keeps the answer; a renewal answer without a token password keeps the one stored before.
     */
    public static void storeLoginInfo(LoginInfo info) {
        if (info == null) {
            return;
        }
        if (info.getTokenPwdInfo() == null) {
            LoginInfo last = lastLoginInfo();
            if (last != null) {
                info.setTokenPwdInfo(last.getTokenPwdInfo());
            }
        }
        put(KEY_LOGIN_INFO, new Gson().toJson(info));
        if (info.getUserInfo() != null) {
            put(KEY_UID, info.getUserInfo().getUid());
            put(KEY_EMP_ID, info.getUserInfo().getEmpId());
        }
    }

    public static void clearLoginInfo() {
        remove(KEY_LOGIN_INFO);
    }

    public static String lastUid() {
        return get(KEY_UID);
    }

    public static String lastEmpId() {
        return get(KEY_EMP_ID);
    }

    @Nullable
    public static UserDetail userInfo() {
        String json = get(KEY_USER_DETAIL);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserDetail.class);
    }

    public static void storeUserInfo(UserDetail detail) {
        put(KEY_USER_DETAIL, new Gson().toJson(detail));
    }

    @Nullable
    public static IdmInfo lastIdmInfo() {
        String json = get(KEY_IDM_INFO);
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, IdmInfo.class);
    }

    public static void storeIdmInfo(String json) {
        put(KEY_IDM_INFO, json);
    }
}
