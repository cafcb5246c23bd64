package com.branoro.database.dao;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.branoro.model.OrganizationUser;

import com.j256.ormlite.dao.Dao;
import com.branoro.model.pb.PbOrganizationUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The people the organization server returned in this process, by uid and app key (the user DAO
 * of {@link com.branoro.database.factory.OrgDaoFactory}). Lookups also work by employee id and
 * by phone number.
 */
public final class OrgUserCache implements UserDaoCompat {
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

    // UserDaoCompat: the organization user DAO, answered from the people kept here.

    /** No database stands behind this store. */
    @Override
    public Dao<OrganizationUser, String> getDao() {
        return null;
    }

    /** Protobuf records are not kept here (the store is filled with OrganizationUser records); nothing is inserted. */
    @Override
    public int insertUser(PbOrganizationUser.User user, boolean force) {
        return 0;
    }

    @Override
    public synchronized int deleteAll() {
        int n = users.size();
        users.clear();
        return n;
    }

    @Override
    public synchronized int deleteUser(String userId, String tenantId) {
        return users.remove(key(userId, tenantId)) != null ? 1 : 0;
    }

    @Override
    public void clearCache() {
        clear();
    }

    @Override
    public OrganizationUser queryForId(String userId) {
        return getUserFromCache(userId, null);
    }

    @Override
    public OrganizationUser queryForId(String userId, String tenantId) {
        return getUserFromCache(userId, tenantId);
    }

    @Override
    public synchronized List<OrganizationUser> searchUserByName(String name) {
        List<OrganizationUser> found = new ArrayList<>();
        if (TextUtils.isEmpty(name)) return found;
        for (OrganizationUser u : users.values()) {
            if (contains(u.getName(), name) || contains(u.getCn(), name) || contains(u.getEn(), name)) found.add(u);
        }
        return found;
    }

    /** People whose uid or name starts with the prefix, the given uid left out. */
    @Override
    public synchronized List<OrganizationUser> queryListByKeyword(String prefix, String uid) {
        List<OrganizationUser> found = new ArrayList<>();
        for (OrganizationUser u : users.values()) {
            if (uid != null && uid.equalsIgnoreCase(u.getUid())) continue;
            if (startsWith(u.getUid(), prefix) || startsWith(u.getName(), prefix)) found.add(u);
        }
        return found;
    }

    /** People whose uid starts with the prefix and ends with the postfix, one page (pages count from 0). */
    @Override
    public synchronized List<OrganizationUser> queryListByKeyword(String prefix, String postfix, long currentPage, long pageSize) {
        List<OrganizationUser> found = new ArrayList<>();
        long skip = currentPage * pageSize;
        for (OrganizationUser u : users.values()) {
            String id = u.getUid() == null ? "" : u.getUid();
            if (startsWith(id, prefix) && (postfix == null || id.endsWith(postfix))) {
                if (skip > 0) {
                    skip--;
                } else if (found.size() < pageSize) {
                    found.add(u);
                }
            }
        }
        return found;
    }

    /** The names of the given uids, in their order; null for an uid not kept here. */
    @Override
    public String[] queryNamesForIds(String... userids) {
        String[] names = new String[userids.length];
        for (int i = 0; i < userids.length; i++) {
            OrganizationUser u = getUserFromCache(userids[i], null);
            names[i] = u == null ? null : u.getName();
        }
        return names;
    }

    private static boolean contains(String value, String part) {
        return value != null && value.toLowerCase().contains(part.toLowerCase());
    }

    private static boolean startsWith(String value, String prefix) {
        return value != null && (prefix == null || value.toLowerCase().startsWith(prefix.toLowerCase()));
    }
}
