/*
 * Loads a group's members, fetches their organization directory records in batches and orders them
 * owners first, then managers, then everyone else, each group by pinyin. getGroupMembers and
 * getManagers both run loadSortedMembers: members are read locally or remotely on the app pool,
 * their accounts and app keys are collected, split into requests of at most 200 that run
 * concurrently, and the zipped records feed sortMembers. The pipeline writes members, orgUsers,
 * appKeys, currentMember and sortedMembers as side effects, so the getters and sortGroupMembers
 * reflect the most recent load once it has emitted.
 */
package app.chat.ui;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.utils.BuildConfigHelper;
import com.branoro.core.impl.Organization;
import com.branoro.map.sdk.util.pinyin.PinyinFormat;
import com.branoro.map.sdk.util.pinyin.PinyinHelper;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SortModel;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.utils.AppUtil;
import com.branoro.utils.OrgUtils;

import app.im.manager.GroupManagerAccessor;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMemberSorter {
    public PinyinComparator pinyinComparator;
    /**
     * Directory records from the latest load; sortGroupMembers sorts against them without a new
     * request.
     */
    public List<OrganizationUser> orgUsers;
    public List<GroupMemberSortModel> sortedMembers;
    /**
     * App keys kept parallel to the usernames built in a load, one per requested account, so both
     * lists split identically into batches.
     */
    public List<String> appKeys;
    public List<Member> members;
    /**
     * The member whose account matches the logged-in username; left unchanged when no member
     * matches.
     */
    public Member currentMember;

    public GroupMemberSorter() {
        pinyinComparator = new PinyinComparator();
        orgUsers = new ArrayList<>();
        sortedMembers = new ArrayList<>();
        appKeys = new ArrayList<>();
    }

    /**
     * Upper-cased pinyin from the record if present, else the Chinese name converted to toneless
     * pinyin and upper-cased, else the raw uid, which is not upper-cased.
     */
    private String getSortKey(OrganizationUser user) {
        if (!TextUtils.isEmpty(user.getPy())) {
            return user.getPy().toUpperCase();
        } else if (!TextUtils.isEmpty(user.getCn())) {
            return PinyinHelper.convertToPinyinString(user.getCn(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
        } else {
            return user.getUid();
        }
    }

    /**
     * Builds display models and concatenates owners, managers and ordinary members, each sorted by
     * pinyinComparator on its SortModel. Any exception, including one from a null members list, is
     * logged and an empty list is returned, because the groups are appended only at the end.
     */
    private List<GroupMemberSortModel> sortMembers(List<Member> members, List<OrganizationUser> orgUsers) {
        List<GroupMemberSortModel> sorts = new ArrayList<>();
        try {
            List<GroupMemberSortModel> owners = new ArrayList<>();
            List<GroupMemberSortModel> admins = new ArrayList<>();
            List<GroupMemberSortModel> normalMembers = new ArrayList<>();
            Map<String, OrganizationUser> orgMap = new HashMap<>();
            if (orgUsers != null) {
                for (OrganizationUser user : orgUsers) {
                    // Records are keyed by getOrgId and looked up below by member account. On a
                    // duplicate key a main-position record is put back over the newcomer, so once
                    // one lands it stays; between two non-main records the later one wins.
                    OrganizationUser old = orgMap.put(user.getOrgId(), user);
                    if (old != null && old.isMainPosition()) {
                        orgMap.put(old.getOrgId(), old);
                    }
                }
            }
            if (!members.isEmpty()) {
                for (Member member : members) {
                    OrganizationUser orgUser = orgMap.get(member.getAccount());

                    // Members with neither a team nickname nor a directory record are left out of
                    // the result.
                    if (TextUtils.isEmpty(member.getNick_in_team()) && null == orgUser) {
                        continue;
                    }
                    GroupMemberSortModel sortModel = new GroupMemberSortModel();
                    sortModel.setMember(member);

                    SortModel instance = new SortModel();
                    String pinyin = "";
                    if (orgUser != null) {
                        instance.setPositionName(Organization.getMainPosition(orgUser));
                        pinyin = getSortKey(orgUser);
                    } else {
                        pinyin = PinyinHelper.convertToPinyinString(member.getNick_in_team(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
                    }
                    // A team nickname takes priority over the directory show name for the
                    // displayed name.
                    if (TextUtils.isEmpty(member.getNick_in_team())) {
                        if (orgUser == null) {
                            instance.setName(member.getAccount());
                        } else {
                            instance.setName(OrgUtils.getShowName(orgUser));
                        }
                    } else {
                        instance.setName(member.getNick_in_team());
                    }

                    // The index letter is the first character of the sort key, so "ZHANGSAN" gives
                    // "Z"; an empty key leaves the letter empty.
                    String letter = "";
                    if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                        letter = pinyin.substring(0, 1);
                    }
                    instance.setPinyin(pinyin);
                    instance.setLetters(letter);
                    sortModel.setSortModel(instance);
                    // Owners and managers are marked with "#" instead of their pinyin initial; the
                    // owner test comes first, so a member flagged as both lands only among owners.
                    if (member.isOwner()) {
                        sortModel.getSortModel().setLetters("#");
                        owners.add(sortModel);
                    } else if (member.isManager()) {
                        sortModel.getSortModel().setLetters("#");
                        admins.add(sortModel);
                    } else {
                        normalMembers.add(sortModel);
                    }
                }
            }
            //owner
            if (!owners.isEmpty()) {
                Collections.sort(owners, (lhs, rhs) -> pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel()));
            }
            //admin
            if (!admins.isEmpty()) {
                Collections.sort(admins, (lhs, rhs) -> pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel()));
            }
            //normal
            if (!normalMembers.isEmpty()) {
                Collections.sort(normalMembers, (lhs, rhs) -> pinyinComparator.compare(lhs.getSortModel(), rhs.getSortModel()));
            }
            sorts.addAll(owners);
            sorts.addAll(admins);
            sorts.addAll(normalMembers);
        } catch (Exception e) {
            MLog.e(e);
        }
        return sorts;
    }


    /**
     * Splits elements into exactly parts consecutive sublists whose sizes differ by at most one,
     * the extras going to the first ones. For 5 elements and 2 parts, average is 2 and overPlus 1,
     * giving subList(0, 3) then subList(3, 5). The results are subList views of elements, and
     * parts must be positive or the modulo throws ArithmeticException.
     */
    public static <T> List<List<T>> partition(List<T> elements, int parts) {
        List<List<T>> result = new ArrayList<>();
        int overPlus = elements.size() % parts;
        int average = elements.size() / parts;
        for (int i = 0, accumulator = 0; i < parts; i++) {
            List<T> part;
            if (overPlus > 0) {
                part = elements.subList(i * average + accumulator, (i + 1) * average + accumulator + 1);
                overPlus--;
                accumulator++;
            } else {
                part = elements.subList(i * average + accumulator, (i + 1) * average + accumulator);
            }
            result.add(part);
        }
        return result;
    }

    private Observable<List<GroupMemberSortModel>> loadSortedMembers(Context context, String groupId, boolean forceRemoteSync, boolean loadAdminsOnly) {
        return Observable.fromCallable(() -> {
            List<Member> loadedMembers = GroupManagerAccessor.getGroupManager()
                    .getMembers(groupId, (forceRemoteSync ? DataFetchType.REMOTE
                            : DataFetchType.LOCAL));
            // In managers-only mode just managers are returned, but currentMember is taken from
            // the full list, so it is found even when the user is not a manager.
            if (loadAdminsOnly) {
                List<Member> admins = new ArrayList<>();
                for (Member member : loadedMembers) {
                    if (member.isManager()) {
                        admins.add(member);
                    }
                    if (TextUtils.equals(member.getAccount(), MIMClient.getUsername())) {
                        currentMember = member;
                    }
                }
                return admins;
            }
            return loadedMembers;
        }).subscribeOn(AppUtil.appPool()).map(data -> {
            // Replaces members with the loaded or filtered list and empties the per-load
            // collections before rebuilding them.
            members = data;
            orgUsers.clear();
            appKeys.clear();

            List<String> usernames = new ArrayList<>();
            for (Member member : members) {

                boolean isNotFound = true;
                if (!orgUsers.isEmpty()) {
                    for (OrganizationUser user : orgUsers) {
                        if (TextUtils.equals(user.getUid(), member.getAccount()) && TextUtils.equals(user.getAppkey(), member.getAccountApp())) {
                            isNotFound = false;
                            break;
                        }
                    }
                }
                // Usernames and appKeys are appended together so they stay index-aligned; an empty
                // app key falls back to the SDK's own app key.
                if (isNotFound) {
                    usernames.add(member.getAccount());
                    appKeys.add(TextUtils.isEmpty(member.getAccountApp()) ? MucSdk.appKey() : member.getAccountApp());
                }
                if (TextUtils.equals(member.getAccount(), MIMClient.getUsername())) {
                    currentMember = member;
                }
            }

            return usernames;
        }).flatMap(usernames -> {
            // The request count is the ceiling of the count over 200: 450 accounts give (449 /
            // 200) + 1 = 3 batches of 150. With no accounts, -1 / 200 truncates to 0, so one
            // request with an empty list is still made.
            int remoteRequests = (((usernames.size() - 1) / 200) + 1);
            List<Observable<? extends Collection<OrganizationUser>>> organizationUsers = new ArrayList<>(remoteRequests);

            List<List<String>> username = partition(usernames, remoteRequests);
            List<List<String>> appkeys = partition(appKeys, remoteRequests);
            String[] moreFields = new String[0];
            for (int i = 0, len = username.size(); i < len; i++) {
                // The build flag picks either the overload taking app keys and no extra fields or
                // the header-builder overload asking for position names, pinyin and other
                // positions; each batch subscribes on the chat pool so batches run concurrently.
                if (BuildConfigHelper.fGetEmpNew()) {
                    organizationUsers.add(Organization.getInstance(context).getUsers(username.get(i).toArray(new String[0]), appkeys.get(i).toArray(new String[0]), moreFields).subscribeOn(AppUtil.chatPool()));
                } else {
                    organizationUsers.add(Organization
                            .getInstance(context).getUsers(OrgRequestHeaderBuilder.max().withPositionName()
                                    .withPinyin().withOtherPosition(), username.get(i).toArray(new String[0])).subscribeOn(AppUtil.chatPool()));
                }
            }
            MLog.d("Get member request times:" + remoteRequests);
            // zip waits for one emission from every batch and flattens them into a single list; a
            // response that is not a Collection is skipped, and an error in any batch fails the
            // whole load.
            return Observable.zip(organizationUsers, data -> {
                List<OrganizationUser> results = new ArrayList<>();
                for (Object response : data) {
                    if (response instanceof Collection) {
                        for (Object obj : ((Collection) response)) {
                            results.add((OrganizationUser) obj);
                        }
                    }
                }
                return results;
            }).map(data -> {
                // Records are kept in orgUsers for later re-sorting, then the members are sorted
                // against this load's records.
                orgUsers.addAll(data);
                return sortMembers(members, data);
            }).doOnNext(data -> {
                // The cached sorted list is replaced only after a successful sort, just before the
                // result is emitted.
                sortedMembers.clear();
                sortedMembers.addAll(data);
            });
        });
    }

    private Observable<List<GroupMemberSortModel>> loadSortedMembersFor(Context context, String groupId, boolean forceRemoteSync, boolean loadAdminsOnly) {
        return loadSortedMembers(context, groupId, forceRemoteSync, loadAdminsOnly);
    }

    public Observable<List<GroupMemberSortModel>> getGroupMembers(Context context, String groupId, boolean forceRemoteSync) {
        return loadSortedMembersFor(context, groupId, forceRemoteSync, false);
    }

    public Observable<List<GroupMemberSortModel>> getManagers(Context context, String groupId, boolean forceRemoteSync) {
        return loadSortedMembersFor(context, groupId, forceRemoteSync, true);
    }

    public Member getCurrentMember() {
        return currentMember;
    }

    public List<GroupMemberSortModel> getSortedMembers() {
        return sortedMembers;
    }

    public List<Member> getMembers() {
        return this.members;
    }

    /**
     * Re-sorts the given members against the records from the last load with no network call;
     * before any load there are none, so only members with a team nickname appear.
     */
    public List<GroupMemberSortModel> sortGroupMembers(List<Member> data) {
        return sortMembers(data, orgUsers);
    }
}
