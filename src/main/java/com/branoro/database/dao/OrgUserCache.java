package com.branoro.database.dao;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.branoro.model.OrganizationUser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The people the organization server returned in this process, by uid and app key (the user DAO
 * of {@link com.branoro.database.factory.OrgDaoFactory}). Lookups also work by employee id and
 * by phone number.
 */
public final class OrgUserCache {
    private static final OrgUserCache INSTANCE = new OrgUserCache();

    private final Map<String, OrganizationUser> users = new LinkedHashMap<>();

    public static OrgUserCache getInstance() {
        return INSTANCE;
    }

    private static String key(String uid, String appKey) {
        return (uid == null ? "" : uid.toLowerCase()) + "|" + (appKey == null ? "" : appKey);
    }

    /** Stores the person, replacing what was stored under the same uid and app key. */
    public synchronized void updateOrInsertUser(OrganizationUser user) {
        if (user != null && !TextUtils.isEmpty(user.getUid())) {
            users.put(key(user.getUid(), user.getAppkey()), user);
        }
    }

    @Nullable
    public synchronized OrganizationUser getUserFromCache(String uid, String appKey) {
        OrganizationUser user = users.get(key(uid, appKey));
        if (user == null && TextUtils.isEmpty(appKey)) {
            for (OrganizationUser u : users.values()) {
                if (u.getUid() != null && u.getUid().equalsIgnoreCase(uid)) return u;
            }
        }
        return user;
    }

    @Nullable
    public OrganizationUser searchUserByUid(String uid, String appKey) {
        return getUserFromCache(uid, appKey);
    }

    @Nullable
    public synchronized OrganizationUser searchUserByEmpId(String empId) {
        for (OrganizationUser u : users.values()) {
            if (empId != null && empId.equals(u.getEmpId())) return u;
        }
        return null;
    }

    /** The person whose mobile or desk number is this number (digits compared, so "138 0000" matches "1380000"). */
    @Nullable
    public synchronized OrganizationUser queryForPhoneNumber(String phoneNumber) {
        String wanted = digits(phoneNumber);
        if (wanted.isEmpty()) return null;
        for (OrganizationUser u : users.values()) {
            if (wanted.equals(digits(u.getMobile())) || wanted.equals(digits(u.getTelephonenumber()))) return u;
        }
        return null;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    public synchronized void updateUserPhoto(String uid, String appKey, String photo) {
        OrganizationUser user = users.get(key(uid, appKey));
        if (user != null) user.setPhoto(photo);
    }

    public synchronized void updateUserSignature(String uid, String appKey, String signature) {
        OrganizationUser user = users.get(key(uid, appKey));
        if (user != null) user.setSignature(signature);
    }

    public synchronized void clear() {
        users.clear();
    }
}
