package com.branoro.core.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.drarezo.http.result.Result;
import com.branoro.IOrgContext;
import com.branoro.database.CursorUtils;
import com.branoro.database.dao.OrgUserCache;
import com.branoro.model.ContactGroup;
import com.branoro.model.ContactUserMap;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PagerUserData;
import com.branoro.rest.OrgClient;
import com.branoro.rest.OrgRequestHeaderBuilder;

import app.sdk.contact.ContactUserMerger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The organization facade: the company tree, its people and the user's own contact groups, read
 * from the organization server. Lists for the tree screens come as cursors (people first, then
 * sub-departments; see {@link CursorUtils}). Answers run on the io scheduler.
 */
public class Organization extends OrganizationCoreImpl {
    public static final String KEY_CONTACT_ACCESS = "contactAccess";
    public static final int PAGE_SIZE = 50;

    private static Organization instance;

    private volatile OrganizationDepart root;
    private final Map<String, CachedUser> userCache = new HashMap<>();

    public Organization(Context context) {
        super(context);
    }

    public static synchronized Organization getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new Organization(context);
        }
        return instance;
    }

    /** The main position's name: the user's own if it is the main one, else the main one among the others. */
    public static String getMainPosition(OrganizationUser user) {
        if (user == null) {
            return null;
        }
        if (user.isMainPosition() || user.getOtherPositions() == null) {
            return user.getPositionname();
        }
        for (OrganizationUser other : user.getOtherPositions()) {
            if (other.isMainPosition()) {
                return other.getPositionname();
            }
        }
        return user.getPositionname();
    }

    /** Forgets what was read for the previous account or server (called after signing in). */
    public void redirect() {
        root = null;
        synchronized (userCache) {
            userCache.clear();
        }
        OrgUserCache.getInstance().clear();
    }

    /** The company root, as the last tree request returned it. */
    public OrganizationDepart getRoot() {
        return root;
    }

    public String getConfigContactAccess() {
        return config().getString(KEY_CONTACT_ACCESS, null);
    }

    /**
     * Takes over the app's contact access list; the server filters the tree by the access list
     * it is sent, and cached people read under the old list are dropped.
     */
    public Observable<Boolean> accessFilter() {
        return Observable.fromCallable(() -> {
            String access = context instanceof IOrgContext ? ((IOrgContext) context).getContactAccessList() : null;
            config().edit().putString(KEY_CONTACT_ACCESS, access).apply();
            synchronized (userCache) {
                userCache.clear();
            }
            return true;
        }).subscribeOn(Schedulers.io());
    }

    private static <T> T data(Result<T> result) {
        if (result == null || !result.isSuccess()) {
            throw new IllegalStateException(result == null ? "empty answer" : result.getMsg());
        }
        return result.getData();
    }

    /** Keeps the people read in the local user store (see {@link OrgUserCache}). */
    private static void keep(List<OrganizationUser> users) {
        if (users != null) {
            for (OrganizationUser u : users) {
                OrgUserCache.getInstance().updateOrInsertUser(u);
            }
        }
    }

    private Observable<OrgClient.DeptPath> deptPath(String deptId) {
        return getOrgClient().getDeptPath(deptId)
                .map(Organization::data)
                .doOnNext(path -> {
                    if (path.root != null) {
                        root = path.root;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The departments from the top down to the user's department (empty for no user or a user
     * without department), and the root for {@link #getRoot()}.
     */
    public Observable<List<OrganizationDepart>> deptsAndEmpsInit(OrgRequestHeaderBuilder builder, OrganizationUser user) {
        String deptId = user != null ? user.getDeptId() : null;
        return deptPath(deptId).map(path -> path.path != null ? path.path : Collections.<OrganizationDepart>emptyList());
    }

    /** The departments from the top down to deptId; empty when there is no such department. */
    public Observable<List<OrganizationDepart>> getDepartments(String deptId) {
        return deptPath(deptId).map(path -> path.path != null ? path.path : Collections.<OrganizationDepart>emptyList());
    }

    /** The people of the department, then its sub-departments. */
    public Observable<Cursor> getChildrenCursor(OrgRequestHeaderBuilder builder, OrganizationDepart depart) {
        return getOrgClient().getChildren(builder.build(), depart.getDeptId(), true)
                .map(Organization::data)
                .doOnNext(children -> keep(children.users))
                .map(children -> (Cursor) new MergeCursor(new Cursor[]{
                        CursorUtils.users(children.users != null ? children.users : Collections.emptyList()),
                        CursorUtils.departs(children.depts != null ? children.depts : Collections.emptyList())}))
                .subscribeOn(Schedulers.io());
    }

    /** The sub-departments of the department only. */
    public Observable<Cursor> getChildrenDeptCursor(OrganizationDepart depart) {
        return getOrgClient().getChildren(OrgRequestHeaderBuilder.min().build(), depart.getDeptId(), false)
                .map(Organization::data)
                .map(children -> (Cursor) CursorUtils.departs(children.depts != null ? children.depts : Collections.emptyList()))
                .subscribeOn(Schedulers.io());
    }

    /**
     * The people loaded so far (pages up to page) of the department, then its sub-departments;
     * the storage keeps the pages and the next page number.
     */
    public Observable<Cursor> getChildrenCursorByPage(PagerUserData.Storage storage, OrgRequestHeaderBuilder builder,
                                                      OrganizationDepart depart, int page) {
        return Observable.fromCallable(() -> {
            storage.reset(depart.getDeptId());
            int p = Math.max(page, 1);
            PagerUserData data = data(getOrgClient().getDeptUsers(builder.build(), depart.getDeptId(), p, PAGE_SIZE).blockingFirst());
            List<OrganizationUser> users = storage.add(data);
            OrgClient.Children children = data(getOrgClient().getChildren(OrgRequestHeaderBuilder.min().build(), depart.getDeptId(), false).blockingFirst());
            Cursor cursor = new MergeCursor(new Cursor[]{CursorUtils.users(users),
                    CursorUtils.departs(children.depts != null ? children.depts : Collections.emptyList())});
            storage.setCursor(cursor);
            return cursor;
        }).subscribeOn(Schedulers.io());
    }

    public Observable<OrganizationUser> getUser(OrgRequestHeaderBuilder builder, String uid, String appkey) {
        return getUser(builder, uid, appkey, null);
    }

    /** A person by uid; with a deptId, the position the person holds in that department. */
    public Observable<OrganizationUser> getUser(OrgRequestHeaderBuilder builder, String uid, String appkey, String deptId) {
        String key = builder.build() + "|" + uid + "|" + appkey + "|" + deptId;
        synchronized (userCache) {
            CachedUser cached = userCache.get(key);
            if (cached != null && System.currentTimeMillis() - cached.time < builder.getExpireTime()) {
                return Observable.just(cached.user);
            }
        }
        return getOrgClient().getUser(builder.build(), uid, null, appkey, deptId)
                .map(Organization::data)
                .doOnNext(user -> {
                    synchronized (userCache) {
                        userCache.put(key, new CachedUser(user));
                    }
                    OrgUserCache.getInstance().updateOrInsertUser(user);
                })
                .subscribeOn(Schedulers.io());
    }

    /** A person by employee id. */
    public Observable<OrganizationUser> getUser5(OrgRequestHeaderBuilder builder, String empId, String appkey, String deptId) {
        return getOrgClient().getUser(builder.build(), null, empId, appkey, deptId)
                .map(Organization::data)
                .doOnNext(OrgUserCache.getInstance()::updateOrInsertUser)
                .subscribeOn(Schedulers.io());
    }

    /** The people with these uids (in this app), in the order asked; unknown uids are left out. */
    public Observable<List<OrganizationUser>> getUsers(OrgRequestHeaderBuilder builder, String... uids) {
        Map<String, List<String>> body = new HashMap<>();
        body.put("uids", Arrays.asList(uids));
        return getOrgClient().getUsers(builder.build(), body)
                .map(Organization::data)
                .doOnNext(Organization::keep)
                .subscribeOn(Schedulers.io());
    }

    /** The people with these uids in the apps given by appkeys (the same positions). */
    public Observable<List<OrganizationUser>> getUsers(String[] uids, String[] appkeys, String[] moreFields) {
        Map<String, List<String>> body = new HashMap<>();
        body.put("uids", Arrays.asList(uids));
        body.put("appkeys", Arrays.asList(appkeys));
        String fields = moreFields == null || moreFields.length == 0 ? OrgRequestHeaderBuilder.min().build() : TextUtils.join(",", moreFields);
        return getOrgClient().getUsers(fields, body)
                .map(Organization::data)
                .doOnNext(Organization::keep)
                .subscribeOn(Schedulers.io());
    }

    /** People matching the keyword; the current user is left out. */
    public Observable<List<OrganizationUser>> searchUser(OrgRequestHeaderBuilder builder, String keyword, String currentUid, int limit, int offset) {
        return getOrgClient().searchUser(builder.build(), keyword, limit, offset)
                .map(Organization::data)
                .map(users -> {
                    List<OrganizationUser> result = new ArrayList<>(users.size());
                    for (OrganizationUser u : users) {
                        if (currentUid == null || !currentUid.equals(u.getUid())) {
                            result.add(u);
                        }
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<List<OrganizationDepart>> searchDept(String keyword, int limit, int offset) {
        return getOrgClient().searchDept(keyword, limit, offset)
                .map(Organization::data)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The user's contact groups with each member's details filled in; members the organization
     * no longer knows are dropped from their groups.
     */
    public Observable<Result<List<ContactGroup>>> getListContactsGroup(OrgRequestHeaderBuilder builder) {
        IOrgContext orgContext = context instanceof IOrgContext ? (IOrgContext) context : null;
        String appkey = orgContext != null ? orgContext.getBaseAppKey() : null;
        String empId = orgContext != null ? orgContext.getEmpId() : null;
        return getOrgClient().getListContactsGroupByEmpId(appkey, empId)
                .concatMap(result -> {
                    List<ContactGroup> groups = data(result);
                    ArrayMap<String, ContactUserMap> pending = new ArrayMap<>();
                    List<String> uids = new ArrayList<>();
                    List<String> appkeys = new ArrayList<>();
                    if (groups != null) {
                        for (ContactGroup group : groups) {
                            if (group.getContactUserMaps() == null) continue;
                            for (ContactUserMap map : group.getContactUserMaps()) {
                                map.setGroupId(group.getId());
                                pending.put(map.getUid(), map);
                                uids.add(map.getUid());
                                appkeys.add(map.getAppKey());
                            }
                        }
                    }
                    if (uids.isEmpty()) {
                        return Observable.just(result);
                    }
                    Map<String, List<String>> body = new HashMap<>();
                    body.put("uids", uids);
                    body.put("appkeys", appkeys);
                    return getOrgClient().getUsers(builder.build(), body)
                            .map(Organization::data)
                            .map(new ContactUserMerger(this, pending, result));
                })
                .subscribeOn(Schedulers.io());
    }

    private static final class CachedUser {
        final long time = System.currentTimeMillis();
        final OrganizationUser user;

        CachedUser(OrganizationUser user) {
            this.user = user;
        }
    }
}
