/*
 * Manages teams (groups) for an IM client: creating, applying to, joining, leaving and dismissing
 * teams, handling members, managers, bulletins and avatars, and keeping a per-user list of
 * "category" (starred) teams. Server calls go out through ImRequest builders or through BaseInfo
 * envelopes (a cid, the "team" sid, a data payload and a fresh sequence number) wrapped by
 * RequestBytesWrapper, and a few calls only push raw bytes over the chat connection. After a
 * successful reply, most methods write the result to the local team or member DAO and then notify
 * registered TeamListener, TeamBulletinListener, TeamLoadedListener or TeamInviteListener
 * instances on the calling thread. Read methods take a DataFetchType that selects the local
 * database, the server, or local data with a server fallback. Category teams are mirrored in a
 * McPreferences store keyed by team id, and REST calls that return RxJava Observables keep that
 * store up to date.
 */
package com.drarezo.im.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.DatabaseResults;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImResponseException;
import com.drarezo.im.api.listener.TeamBulletinListener;
import com.drarezo.im.api.listener.TeamInviteListener;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamLoadedListener;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.BulletinInfo;
import com.drarezo.im.api.model.CategoryTeams;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.PrivateCreateResult;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.ImListeners;
import com.drarezo.im.core.RequestBytesWrapper;
import com.drarezo.im.core.RequestWrapper;
import com.drarezo.im.core.request.ApplyPrivateGroupReq;
import com.drarezo.im.core.request.CreatePrivateGroupReq;
import com.drarezo.im.core.request.DismissTeamReq;
import com.drarezo.im.core.request.LeaveTeamReq;
import com.drarezo.im.core.request.RemoveTeamShareFileReq;
import com.drarezo.im.core.request.SearchOwnTeamReq;
import com.drarezo.im.core.request.UpdateTeamHeadReq;
import com.drarezo.im.core.request.UpdateTeamReq;
import com.drarezo.im.core.resp.ApplyPrivateGroupResp;
import com.drarezo.im.core.resp.RemoveTeamShareFileResp;
import com.drarezo.im.core.resp.SearchOwnTeamResp;
import com.drarezo.im.core.resp.TeamResp;
import com.drarezo.im.model.DepartmentGroup;
import com.drarezo.im.model.SearchTeamsReq;
import com.drarezo.im.network.ImRequest;
import com.drarezo.im.network.ImResponse;
import com.drarezo.im.rest.ImFunction;
import com.drarezo.im.rest.ImRestHelper;
import com.drarezo.im.rest.ImResult;
import com.drarezo.im.utils.GsonHelper;
import com.drarezo.util.McPreferences;

import app.im.manager.ChatManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.manager.SessionManagerAccessor;
import app.im.manager.SqManagerAccessor;
import app.im.database.ImUserHelperAccess;

import io.reactivex.Observable;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupManagerImpl implements GroupManager {
    /**
     * Appended to the current username to name the preferences store, so each account has its own
     * category list.
     */
    public static final String CATEGORY_GROUP_SUFFIX = "_category_group";
    /**
     * Local mirror of category teams, keyed by team id, with the whole TeamInfo stored as a
     * parcelable. addLocalCategory, addCategory and getRemoteCategoryGroupList write to it,
     * getLocalCategoryGroupList reads it, and removeCategory and removeLocalCategory delete
     * entries.
     */
    public McPreferences categoryPreferences;

    public GroupManagerImpl() {
        // The store name is fixed here from MIMClient.getUsername(), so this instance keeps using
        // the store of the user who was current at construction, even if the account changes
        // later.
        categoryPreferences = McPreferences.Companion.newInstance(MIMClient.getUsername() + CATEGORY_GROUP_SUFFIX, 1);

    }

    @Override
    public void addMembers(String accid, String teamId, String[] member_ids, String[] extra_ids, String[] custom_types, String reason) {
        // Fire-and-forget: the request is serialized to bytes and handed to the chat connection,
        // so no reply or error reaches the caller. addMembersSync sends the same request and
        // blocks for the server reply.
        byte[] bytes = ImRequest.prepareAddTeamMembers(accid, teamId, member_ids, extra_ids, custom_types, reason);
        ChatManagerAccessor.getChatManager().sendBytes(bytes);
    }

    @Override
    public Object addMembersSync(String accid, String teamId, String[] member_ids, String[] extra_ids, String[] custom_types, String reason) throws ImResponseException {
        // The same add-members request, executed synchronously; the reply comes back as an untyped
        // Object, and an error surfaces as ImResponseException.
        return ImRequest.prepareAddTeamMembersSync(accid, teamId, member_ids, extra_ids, custom_types, reason).executeAs(Object.class);
    }

    @Override
    public TeamInfo applyPrivate(String accid, String team_name, String resume, String create_type, String intro) throws ImResponseException {
        ApplyPrivateGroupReq req = new ApplyPrivateGroupReq();
        req.setAccid(accid);
        req.setTeamName(team_name);
        req.setResume(resume);
        req.setCreateType(create_type);
        req.setIntro(intro);
        BaseInfo<ApplyPrivateGroupReq> baseInfo = new BaseInfo<>();
        // The cid picks the server command and the sid the "team" service. Every BaseInfo request
        // in this class follows this pattern and takes a new sequence number from the sequence
        // manager.
        baseInfo.setCid("apply_private_group");
        baseInfo.setSid("team");
        baseInfo.setData(req);
        baseInfo.setSq(SqManagerAccessor.getSqManager().generateSq());
        RequestWrapper wrapper = RequestBytesWrapper.wrapRequest(baseInfo);
        ApplyPrivateGroupResp o = wrapper.executeAs(ApplyPrivateGroupResp.class);
        // The team is cached and returned only when the reply contains one; a null reply, or one
        // without a team, gives null. A database failure is only printed, so the team is returned
        // even if it was not stored.
        if (o != null && o.getTeam() != null) {
            try {
                ImUserHelperAccess.getUserHelper().getTeamDao().createOrUpdate(o.getTeam());
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            return o.getTeam();
        }
        return null;
    }

    @Override
    public PrivateCreateResult createPrivate(String accid, String team_name, String intro, String announcement, float lat, float lng) throws ImResponseException {
        // Unlike applyPrivate, the result is returned as it comes and nothing is written locally
        // or sent to listeners.
        BaseInfo<CreatePrivateGroupReq> info = new BaseInfo<>();
        info.setCid("create_private_group");
        info.setSid("team");
        CreatePrivateGroupReq req = new CreatePrivateGroupReq();
        req.setAccid(accid);
        req.setTeamName(team_name);
        req.setIntro(intro);
        req.setAnnouncement(announcement);
        req.setLat(lat);
        req.setLng(lng);
        info.setData(req);
        info.setSq(SqManagerAccessor.getSqManager().generateSq());
        RequestWrapper wrapper = RequestBytesWrapper.wrapRequest(info);
        return wrapper.executeAs(PrivateCreateResult.class);
    }

    @Override
    public TeamInfo create(@NonNull String[] member_ids, String[] extra_ids, String[] admins, String team_name,
                           String announcement, String intro) throws ImResponseException {
        // The team is always requested with JoinMode.NO_VERIFY because this method takes no
        // join-mode argument.
        ImResponse response = ImRequest.prepareCreateGroup(member_ids, extra_ids,
                admins, team_name, announcement, intro, TeamInfo.JoinMode.NO_VERIFY).execute();
        // A null or unsuccessful response returns null instead of throwing, although execute()
        // itself can still throw ImResponseException.
        if (response != null && response.isSuccess()) {
            // The "team" field is read out as a JSON string and parsed with a plain Gson.
            TeamInfo teamInfo = new Gson().fromJson(GsonHelper.getString(response.getData(), "team"), TeamInfo.class);
            try {
                // The row is stored before the timestamp is converted below. The database
                // therefore gets the server's raw created_at, while the returned object and the
                // listeners get the converted value.
                ImUserHelperAccess.getUserHelper().getTeamDao().createOrUpdate(teamInfo);
            } catch (Exception e) {
                LogManagerAccessor.getLogManager().e(e);
            }
            //某些群组时间为10位时间戳，这里转换为13位的毫秒时间戳
            if (teamInfo.getCreated_at() < 1000000000000L) {
                // Example: a 10-digit value of 1600000000 is below 10^12, so it becomes
                // 1600000000000. A value that already has 13 digits is left unchanged.
                teamInfo.setCreated_at(teamInfo.getCreated_at() * 1000);
            }
            // Listeners run synchronously, after the local write and after the time conversion.
            ImListeners.newBuilder().ofType(TeamListener.class).build().forEach(item -> item.created(teamInfo));
            return teamInfo;
        } else {
            return null;
        }
    }

    @Override
    public BulletinInfo addBulletin(String teamId, String account, BulletinInfo bulletinInfo) throws ImResponseException {
        BulletinInfo rtn = ImRequest.prepareAddTeamBulletin(teamId, account, bulletinInfo).executeAs(BulletinInfo.class);
        // publishSuccess receives the bulletin returned by the server, not the one passed in. If
        // the request throws ImResponseException, this notification is skipped.
        ImListeners.newBuilder().ofType(TeamBulletinListener.class).build().forEach(item -> item.publishSuccess(teamId, rtn));
        return rtn;
    }

    @Override
    public boolean addManager(String accid, String teamId, String[] member_ids, String[] custom_type) throws ImResponseException {
        // The reply is not inspected, so true is returned whenever execute() returns without
        // throwing.
        ImRequest.prepareAddTeamManager(accid, teamId, member_ids, custom_type).execute();
        return true;
    }

    @Override
    public String apply(String accid, String teamId, String inviterId, String reason) throws ImResponseException {
        ImResponse imResponse = ImRequest.prepareApplyTeam(accid, teamId, inviterId, reason).execute();
        // The reply is not checked for success; the team id is read directly from its "team_id"
        // data field.
        return GsonHelper.getString(imResponse.getData(), "team_id");
    }

    @Override
    public boolean dismiss(String teamId, String owner_id) throws ImResponseException {
        DismissTeamReq.DismissTeam dismissTeam = new DismissTeamReq.DismissTeam();
        dismissTeam.setTeamId(teamId);
        dismissTeam.setFromAccount(owner_id);
        dismissTeam.setAppKey(MIMClient.getAppKey());
        DismissTeamReq dismissTeamReq = DismissTeamReq.build(dismissTeam);
        // The server echoes the team id in "team_id". That echoed id is used to remove the
        // membership row and, below, to confirm the result.
        JsonObject json = RequestBytesWrapper.wrapRequest(dismissTeamReq).execute().getData();
        try {
            // Only the owner's own member row is removed here; the team row stays in the team DAO
            // (removeLocal is the method that deletes it).
            ImUserHelperAccess.getUserHelper().getMemberDao().removeMember(GsonHelper.getString(json, "team_id"), owner_id, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // dismissed is fired with an empty third argument before the echo check, so listeners are
        // notified even when the returned id does not match.
        ImListeners.newBuilder().ofType(TeamListener.class).build().forEach(item -> item.dismissed(owner_id, teamId, ""));
        // Returns true only if the echoed team id equals the requested one.
        return ImTextUtils.equals(GsonHelper.getString(json, "team_id"), teamId);
    }

    @Override
    public BulletinInfo getBulletin(String teamId, String account, int offset, int limit) throws ImResponseException {
        // offset and limit are passed to the server, but only the first entry of "bulletinlist" is
        // parsed and returned; an empty or absent list gives null.
        ImResponse imResponse = ImRequest.prepareGetTeamBulletin(teamId, account, offset, limit).execute();
        JsonObject jsonObject = imResponse.getData();
        JsonArray ary = GsonHelper.getJsonArray(jsonObject, "bulletinlist");
        BulletinInfo info = null;
        if (ary != null && ary.size() > 0) {
            info = new Gson().fromJson(ary.get(0).toString(), BulletinInfo.class);
        }
        // An effectively final copy, so the lambda below can capture it.
        BulletinInfo finalInfo = info;
        // getSuccess fires even when no bulletin was found, with null as the info.
        ImListeners.newBuilder().ofType(TeamBulletinListener.class).build().forEach(item -> item.getSuccess(teamId, finalInfo));
        return info;
    }

    @Override
    public List<TeamInfo> getTeams() {
        List<TeamInfo> data = null;
        try {
            TeamResp resp = ImRequest.prepareGetGroup(MIMClient.getUsername(), "").executeAs(TeamResp.class);
            // If executeAs returns null, neither success() nor failed() fires and the method
            // returns null; the session manager is still notified.
            if (resp != null) {
                data = resp.getTeamList();
                ImUserHelperAccess.getUserHelper().getTeamDao().replaceAll(data);
                List<TeamInfo> finalData = data;
                ImListeners.newBuilder().ofType(TeamLoadedListener.class).build().forEach(item -> item.success(finalData));
                return data;
            }
        } catch (ImResponseException | SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
            ImListeners.newBuilder().ofType(TeamLoadedListener.class).build().forEach(item -> item.failed());
        } finally {
            SessionManagerAccessor.getSessionManager().notifyChanged();
        }
        return null;
    }

    @Override
    public boolean leave(String teamId, String account) throws ImResponseException {
        // Same shape as dismiss, but builds a leave request for the given account.
        LeaveTeamReq.LeaveTeam leaveTeam = new LeaveTeamReq.LeaveTeam();
        leaveTeam.setTeamId(teamId);
        leaveTeam.setFromAccount(account);
        leaveTeam.setAppKey(MIMClient.getAppKey());
        LeaveTeamReq dismissTeamReq = LeaveTeamReq.build(leaveTeam);
        JsonObject json = RequestBytesWrapper.wrapRequest(dismissTeamReq).execute().getData();
        try {
            // Removes only this account's member row, under the team id echoed by the server.
            ImUserHelperAccess.getUserHelper().getMemberDao().removeMember(GsonHelper.getString(json, "team_id"), account, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // quit fires with two empty trailing arguments whether or not the echoed id matches.
        ImListeners.newBuilder().ofType(TeamListener.class).build().forEach(item -> item.quit(teamId, account, "", ""));
        return ImTextUtils.equals(GsonHelper.getString(json, "team_id"), teamId);
    }

    @Override
    public List<Member> getMembers(String teamId, DataFetchType type) throws ImResponseException {
        List list;
        switch (type) {
            case REMOTE:
                return fetchMembers(teamId);
            case LOCAL:
                try {
                    // A successful local read returns even an empty list; only an SQLException
                    // falls through into the LOCAL_REMOTE branch.
                    return ImUserHelperAccess.getUserHelper().getMemberDao().queryMembers(teamId);
                } catch (SQLException e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
                // 本地读取失败时，按本地优先、远程兜底的方式再取一次
            case LOCAL_REMOTE:
                // Example: a team with no cached members gives an empty list here, so fetchMembers
                // runs, and its result, which it also saves locally, is returned.
                list = null;
                try {
                    list = ImUserHelperAccess.getUserHelper().getMemberDao().queryMembers(teamId);
                } catch (SQLException e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
                return list != null && !list.isEmpty() ? list : fetchMembers(teamId);
            default:
                // Any other DataFetchType, such as MEMORY, returns null.
                return null;
        }
    }

    /**
     * Fetches a team's member list, stores it through saveMembers under teamId, and returns it. A
     * null or unsuccessful reply gives null.
     */
    private List<Member> fetchMembers(String teamId) throws ImResponseException {
        ImResponse imResponse = ImRequest.prepareGetTeamMembers(teamId, MIMClient.getUsername(), "").execute();
        if (imResponse != null && imResponse.isSuccess()) {
            JsonObject element = imResponse.getData();
            // This Gson is lenient, excludes fields marked for versions above 1.0, and parses
            // dates in "yyyy-MM-dd HH:mm:ss" form. The other parsers in this class use a plain
            // Gson.
            Gson gson = new GsonBuilder().setVersion(1D).setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .setLenient().create();
            // A TypeToken keeps the generic List<Member> type, so Gson builds Member objects
            // instead of maps.
            List<Member> members = gson.fromJson(element.get("memberlist"), new TypeToken<List<Member>>() {
            }.getType());
            try {
                // A save failure is only logged; the members just fetched are still returned.
                ImUserHelperAccess.getUserHelper().getMemberDao().saveMembers(teamId, members);
            } catch (SQLException throwables) {
                LogManagerAccessor.getLogManager().e(throwables);
            }
            return members;
        }
        return null;
    }

    @Override
    public boolean removeManager(String accid, String teamId, String[] member_ids, String[] custom_types) throws ImResponseException {
        // As in addManager, the reply is ignored and true is returned unless execute() throws.
        ImRequest.prepareRemoveTeamManager(accid, teamId, member_ids, custom_types).execute();
        return true;
    }

    @Override
    public boolean removeMembers(String accid, String teamId, @NonNull String[] member_ids, @Nullable String[] custom_types) throws ImResponseException {
        ImResponse imResponse = ImRequest.prepareRemoveTeamMember(accid, teamId, member_ids, custom_types).execute();
        // Member rows are not removed locally here. Listeners are notified only when the server
        // reports success.
        if (imResponse.isSuccess()) {
            // The listener receives the team looked up by teamId.
            ImListeners.newBuilder().ofType(TeamListener.class).build().forEach(item -> item.infoChange(ImUserHelperAccess.getUserHelper().getTeamDao().queryTeam(teamId)));
        }
        return imResponse.isSuccess();
    }

    @Override
    public boolean checkFileExist(String accid, String team_Id) throws ImResponseException {
        ImResponse response = ImRequest.prepareCheckFileExist(accid, team_Id).execute();
        // Returns true only when the reply succeeded and its "result" flag is true.
        return response.isSuccess() && GsonHelper.getBoolean(response.getData(), "result");
    }


    @Override
    public List<TeamInfo> search(String teamId, int pageno, int pagesize) throws ImResponseException {
        SearchTeamsReq req = new SearchTeamsReq();
        req.appKey = MIMClient.getAppKey();
        req.name = teamId;
        req.pageNo = pageno;
        req.pageSize = pagesize;
        req.type = "group";
        BaseInfo<SearchTeamsReq> baseInfo = new BaseInfo<>();
        baseInfo.setData(req);
        baseInfo.setCid("search_teams");
        baseInfo.setSq(SqManagerAccessor.getSqManager().generateSq());
        baseInfo.setSid("team");
        RequestWrapper wrapper = RequestBytesWrapper.wrapRequest(baseInfo);
        ImResponse response = wrapper.execute();
        JsonObject object = response.getData();
        // The team list is read as a JSON string and parsed into TeamInfo objects with a
        // TypeToken.
        String teamList = GsonHelper.getString(object, "teamlist");
        Type type = new TypeToken<List<TeamInfo>>() {
        }.getType();
        return new Gson().fromJson(teamList, type);
    }

    @Override
    @NonNull
    public TeamInfo[][] searchOwnTeams(@NonNull String accid, @NonNull String appkey, String type) throws ImResponseException {
        SearchOwnTeamReq req = new SearchOwnTeamReq();
        req.setFrom(accid);
        req.setAppKey(appkey);
        req.setValue(type);
        BaseInfo<SearchOwnTeamReq> baseInfo = new BaseInfo<>();
        baseInfo.setData(req);
        baseInfo.setCid("search_own_teams");
        baseInfo.setSq(SqManagerAccessor.getSqManager().generateSq());
        baseInfo.setSid("team");
        RequestWrapper wrapper = RequestBytesWrapper.wrapRequest(baseInfo);
        SearchOwnTeamResp resp = wrapper.executeAs(SearchOwnTeamResp.class);
        // The outer array always has two slots. If the reply is null, both stay null, so callers
        // get a non-null array with null rows.
        TeamInfo[][] rtn = new TeamInfo[2][];
        if (resp != null) {
            // The teams come from getTeams(LOCAL_REMOTE), which may return null; a null result
            // is treated as an empty list.
            List<TeamInfo> teams = getTeams(DataFetchType.LOCAL_REMOTE);
            if (teams == null) {
                teams = new ArrayList<>();
            }
            // Each array is sized to its id list; ids without a local TeamInfo leave null slots.
            // Example: a match list [a, b] where only b is known locally gives [null, b].
            TeamInfo[] groups = new TeamInfo[resp.getNameMatchList().size()];
            TeamInfo[] discusGroups = new TeamInfo[resp.getNameIncludedList().size()];
            for (TeamInfo gInfo : teams) {
                // A team found in the match list is not checked against the included list, so an
                // id present in both appears only in rtn[0].
                int g_index = resp.getNameMatchList().indexOf(gInfo.getTeam_id());
                if (g_index > -1) {
                    groups[g_index] = gInfo;
                } else {
                    int dg_index = resp.getNameIncludedList().indexOf(gInfo.getTeam_id());
                    if (dg_index > -1)
                        discusGroups[dg_index] = gInfo;
                }
            }
            rtn[0] = groups;
            rtn[1] = discusGroups;
            return rtn;
        }
        return rtn;
    }

    @Nullable
    @Override
    public TeamInfo getTeam(@NonNull String teamId, DataFetchType type, boolean add) throws SQLException, ImResponseException {
        switch (type) {
            case LOCAL_REMOTE:
                TeamInfo teamInfo = null;
                try {
                    // A database error is rethrown instead of falling back to the server; the
                    // catch blocks in this method only rethrow.
                    teamInfo = ImUserHelperAccess.getUserHelper().getTeamDao().getById(teamId);
                } catch (SQLException e) {
                    throw e;
                }
                if (teamInfo != null) {
                    return teamInfo;
                } else {
                    try {
                        teamInfo = ImRequest.prepareGetTeamInfo(teamId, MIMClient.getUsername()).executeAs(TeamInfo.class);
                        if (add) {
                            ImUserHelperAccess.getUserHelper().getTeamDao().createOrUpdate(teamInfo);
                        }
                        return teamInfo;
                    } catch (ImResponseException e) {
                        throw e;
                    }
                }
            case REMOTE:
                try {
                    TeamInfo t = ImRequest.prepareGetTeamInfo(teamId, MIMClient.getUsername()).executeAs(TeamInfo.class);
                    if (add) {
                        ImUserHelperAccess.getUserHelper().getTeamDao().createOrUpdate(t);
                    }
                    return t;
                } catch (ImResponseException e) {
                    throw e;
                }
            case LOCAL:
                try {
                    return ImUserHelperAccess.getUserHelper().getTeamDao().getById(teamId);
                } catch (SQLException e) {
                    throw e;
                }
            case MEMORY:
                // MEMORY touches neither the database nor the network.
                return ImUserHelperAccess.getUserHelper().getTeamDao().getCached(teamId);
        }
        // Reached for any DataFetchType not handled by the cases above.
        return null;
    }

    @Nullable
    @Override
    public TeamInfo getTeam(@NonNull String teamId, DataFetchType type) throws SQLException, ImResponseException {
        // By default, teams fetched from the server are cached locally.
        return getTeam(teamId, type, true);
    }

    @Nullable
    @Override
    public TeamInfo getTeam(@NonNull String teamId) throws SQLException, ImResponseException {
        // The default lookup reads locally first, then asks the server and caches what it fetches.
        return getTeam(teamId, DataFetchType.LOCAL_REMOTE);
    }

    @Override
    public void updateTeamInfo(TeamInfo teamInfo, String accid) throws ImResponseException {
        // Called on the caller's TeamInfo before the team is put into the request.
        teamInfo.recoverOrginalTime();
        UpdateTeamReq.UpdateTeamInfo teamReq = new UpdateTeamReq.UpdateTeamInfo();
        teamReq.setFrom(accid);
        teamReq.setFApp(MIMClient.getAppKey());
        teamReq.setTeam(teamInfo);
        UpdateTeamReq req = UpdateTeamReq.build(teamReq);
        JsonObject data = RequestBytesWrapper.wrapRequest(req).execute().getData();
        // The whole reply data is parsed as the updated team. When that gives a non-null team, it
        // is stored, and listeners receive the row re-read from the DAO by its team id.
        TeamInfo te = new Gson().fromJson(data, TeamInfo.class);
        if (te != null) {
            try {
                ImUserHelperAccess.getUserHelper().getTeamDao().createOrUpdate(te);
            } catch (SQLException throwables) {
                LogManagerAccessor.getLogManager().e(throwables);
            }
            TeamInfo finalTe = te;
            ImListeners.newBuilder().ofType(TeamListener.class).build().forEach(item -> item.infoChange(ImUserHelperAccess.getUserHelper().getTeamDao().queryTeam(finalTe.getTeam_id())));
        }
    }

    @Override
    public void updateTeamHead(String teamId, String head_id, String owner_id) throws ImResponseException {
        UpdateTeamHeadReq.UpdateTeamHead head = new UpdateTeamHeadReq.UpdateTeamHead();
        head.setFrom(owner_id);
        head.setFApp(MIMClient.getAppKey());
        head.setHeadInfo(head_id);
        head.setId(teamId);
        UpdateTeamHeadReq req = UpdateTeamHeadReq.Build(head);
        ImResponse response = RequestBytesWrapper.wrapRequest(req).execute();
        // The local head info is updated and listeners are told only on success; an unsuccessful
        // reply changes nothing.
        if (response.isSuccess()) {
            try {
                ImUserHelperAccess.getUserHelper().getTeamDao().updateHeadinfo(teamId, head_id);
            } catch (SQLException e) {
                LogManagerAccessor.getLogManager().e(e);
            }
            ImListeners.newBuilder().ofType(TeamListener.class).build().forEach(item -> item.infoChange(ImUserHelperAccess.getUserHelper().getTeamDao().queryTeam(teamId)));
        }
    }

    @Override
    public Observable<String> uploadHead(String accid, String file) {
        return ImRestHelper.getInstance().uploadGroupHead(accid, file);

    }

    @Override
    public TeamInfo parse(IMRawColumn c, TeamInfo teamInfo) {
        teamInfo.setAnnouncement(c.getString("announcement"));
        teamInfo.setApp_key(c.getString("app_key"));
        teamInfo.setCreated_at(c.getLong("created_at"));
        teamInfo.setCustom(c.getString("custom"));
        // Integer flags count as true only when they equal exactly 1; 0 or any other value gives
        // false.
        teamInfo.setEnable_member_invite(c.getInt("enable_member_invite") == 1);
        teamInfo.setHeadinfo(c.getString("headinfo"));
        teamInfo.setIntro(c.getString("intro"));
        teamInfo.setJoin_mode(c.getString("join_mode"));
        teamInfo.setLevel(c.getInt("level"));
        teamInfo.setMember_num(c.getInt("member_num"));
        teamInfo.setName(c.getString("name"));
        teamInfo.setType(c.getString("type"));
        teamInfo.setTeam_id(c.getString("team_id"));
        teamInfo.setOwner(c.getString("owner"));
        teamInfo.setServer_custom(c.getString("server_sustom"));
        teamInfo.setInviterule(c.getInt("inviterule"));
        teamInfo.setMember_updated_at(c.getLong("member_updated_at"));
        teamInfo.setUpdated_at(c.getLong("updated_at"));
        teamInfo.setValid(c.getShort("valid") == 1);
        teamInfo.setBusiness_type(c.getInt("business_type"));
        teamInfo.setClient_custom(c.getString("client_custom"));
        // These two columns hold Java-serialized blobs. A blob that cannot be read becomes null
        // through deserialize.
        teamInfo.setTopAccount(deserialize(c.getBlob("topAccount")));
        teamInfo.setTopAppkey(deserialize(c.getBlob("topAppkey")));
        return teamInfo;
    }

    @Nullable
    public static <T> T deserialize(byte[] data) {
        try {
            return (T) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
            return null;
        }

    }

    @Override
    public List<IMRawColumn> query(String sql, String... arg) {
        List<IMRawColumn> list = new ArrayList<>();
        try {
            Iterator<IMRawColumn> q = ImUserHelperAccess.getUserHelper().getMessageDao().queryRaw(sql, (DatabaseResults results) -> {
                int columnCount = results.getColumnCount();
                Object[] result = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    try {
                        // Each column is first read as a string; if that throws, its bytes are
                        // taken instead, so both text and blob columns come through.
                        result[i] = results.getString(i);
                    } catch (Exception e) {
                        result[i] = results.getBytes(i);
                    }
                }
                return new IMRawColumn(results.getColumnNames(), result);
            }, arg).iterator();
            // Every row is pulled into the list before the method returns.
            while (q.hasNext()) {
                list.add(q.next());
            }
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return list;
    }

    @Override
    public List<TeamInfo> getTeams(DataFetchType type) {
        List<TeamInfo> data = null;
        switch (type) {
            case LOCAL_REMOTE:
                try {
                    data = ImUserHelperAccess.getUserHelper().getTeamDao().queryGroups();
                } catch (SQLException e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
                // Unlike getMembers, an empty local list is returned as it is; only a null result,
                // for example after an SQLException, triggers the server call.
                return data != null ? data : getTeams();
            case REMOTE:
                // getTeams() has already logged any failure and notified listeners; a null result
                // drops into the LOCAL case.
                data = getTeams();
                if (data != null) {
                    return data;
                }
            case LOCAL:
                try {
                    data = ImUserHelperAccess.getUserHelper().getTeamDao().queryGroups();
                } catch (SQLException e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
                return data;
        }
        // Reached for other types, such as MEMORY.
        return null;
    }

    @Override
    public void addLocalCategory(@NonNull TeamInfo teamInfo) {
        // Stores or overwrites the entry locally only, with no server call and no listener.
        categoryPreferences.putParcelable(teamInfo.getTeam_id(), teamInfo);
    }

    @Nullable
    @Override
    public TeamInfo removeLocalCategory(@NonNull String teamId) {
        // Returns the removed entry, so callers such as removeLocal can tell whether the team was
        // starred.
        TeamInfo teamInfo = categoryPreferences.getParcelable(teamId, TeamInfo.class);
        if (teamInfo != null) {
            categoryPreferences.remove(teamId);
        }
        return teamInfo;
    }

    @Override
    public void updateLocalCategory(@NonNull TeamInfo teamInfo) {
        // Only refreshes teams that are already stored; an unknown id is not added.
        if (categoryPreferences.contains(teamInfo.getTeam_id())) {
            categoryPreferences.putParcelable(teamInfo.getTeam_id(), teamInfo);
        }
    }

    @Override
    public Observable<ImResult> addCategory(@NonNull TeamInfo teamInfo) {
        // The REST reply passes through ImFunction before the side effects. The local store and
        // the addStarGroup listeners change only when the returned Observable is subscribed and
        // emits an item.
        Observable<ImResult> apply = ImRestHelper.getInstance().getRestClient().addCategory(teamInfo.getTeam_id()).concatMap(new ImFunction());
        return apply.doOnNext(item -> {
            categoryPreferences.putParcelable(teamInfo.getTeam_id(), teamInfo);
            ImListeners.newBuilder().ofType(TeamListener.class).build().forEach(i ->i.addStarGroup(teamInfo));
        });
    }

    @Override
    public Observable<ImResult> removeCategory(@NonNull TeamInfo teamInfo) {
        // The reverse of addCategory: each emitted item deletes the local entry and fires
        // removeStarGroup.
        Observable<ImResult> apply = ImRestHelper.getInstance().getRestClient().deleteCategory(teamInfo.getTeam_id()).concatMap(new ImFunction());
        return apply.doOnNext(item -> {
            categoryPreferences.remove(teamInfo.getTeam_id());
            ImListeners.newBuilder().ofType(TeamListener.class).build().forEach(i -> {
                i.removeStarGroup(teamInfo);
            });
        });
    }

    @Override
    public Observable<List<TeamInfo>> getRemoteCategoryGroupList() {
        // The server list replaces the local mirror. Example: a local store holding {a, b} and a
        // server list of [b, c] leaves the store holding {b, c}.
        return ImRestHelper.getInstance().getRestClient().getCategoryGroupList()
                .concatMap(new ImFunction<CategoryTeams>())
                .map(result -> {
                    // The store is cleared before the rewrite, so teams the server no longer lists
                    // are dropped.
                    categoryPreferences.clear();
                    for (TeamInfo teamInfo : result.getData().getCategoryTeams()) {
                        categoryPreferences.putParcelable(teamInfo.getTeam_id(), teamInfo);
                    }
                    return result.getData().getCategoryTeams();
                });
    }

    @NonNull
    @Override
    public Collection<TeamInfo> getLocalCategoryGroupList() {
        // Reads only the local store. A HashSet collapses entries that TeamInfo equality treats as
        // equal and keeps no order.
        Set<TeamInfo> teamInfos = new HashSet<>();
        String[] keys = categoryPreferences.allKeys();
        if (keys == null) {
            keys = new String[0];
        }
        for (String key : keys) {
            teamInfos.add(categoryPreferences.getParcelable(key, TeamInfo.class));
        }
        return teamInfos;
    }

    @Override
    public void rejectApply(String accid, String to, String appkey, String team_id, String team_inviter, String msgId) {
        // Like passApply, this only sends bytes; no reply is awaited here.
        byte[] bytes = ImRequest.prepareRejectTeamApply(accid, to, appkey, team_id, team_inviter, msgId);
        ChatManagerAccessor.getChatManager().sendBytes(bytes);
    }

    @Override
    public void passApply(String accid, String to, String appkey, String team_id, String team_inviter, String msgId) {
        byte[] bytes = ImRequest.preparePassTeamApply(accid, to, appkey, team_id, team_inviter, msgId);
        ChatManagerAccessor.getChatManager().sendBytes(bytes);
    }

    @Override
    public Observable<TeamInfo> createDeptGroup(String departId) {
        return ImRestHelper.getInstance().createDeptGroup(departId);
    }

    @Override
    public Observable<List<DepartmentGroup>> getDeptGroupList() {
        return ImRestHelper.getInstance().getDeptGroupList();
    }

    @Override
    public Observable<TeamInfo> createByDepart(String creator, String teamType, @NonNull String... depts) {
        return ImRestHelper.getInstance().createByDepart(creator, teamType, depts);
    }

    @Override
    public Member getMember(String teamId, String accid, String appkey, DataFetchType type) throws SQLException, ImResponseException {
        switch (type) {
            case LOCAL:
                return ImUserHelperAccess.getUserHelper().getMemberDao().queryMember(teamId, accid, appkey);
            case REMOTE:
                return ImRequest.prepareGetTeamMemberInfo(teamId, MIMClient.getUsername(), "").executeAs(Member.class);
            default:
                Member member = ImUserHelperAccess.getUserHelper().getMemberDao().queryMember(teamId, accid, appkey);
                if (member != null) {
                    return member;
                }
                return ImRequest.prepareGetTeamMemberInfo(teamId, MIMClient.getUsername(), "").executeAs(Member.class);
        }
    }

    /**
     * 更新邀请进群消息的处理结果（同意），并通知邀请监听
     *
     * @param fId    消息的 fId
     * @param teamId 群 id
     * @param refId  处理方账号
     */
    public static void markInviteAccepted(String fId, String teamId, String refId) {
        try {
            QueryBuilder<IMMessage, Integer> qb = ImUserHelperAccess.getUserHelper().getMessageDao().queryBuilder();
            Where<IMMessage, Integer> where = qb.where();
            where.eq("fId", fId).and().eq("subType", 10).and().eq("type", 2);
            List<IMMessage> imMessages = qb.query();
            if (imMessages == null) {
                return;
            }
            for (IMMessage message : imMessages) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(message.getBody());
                    if (element != null && element.isJsonObject()) {
                        if (ImTextUtils.equals(GsonHelper.getString(element.getAsJsonObject(), "team_id"), teamId)) {
                            // refId counts as the current user in either the "username@appkey"
                            // form or the bare username form. Example: for username "u" and app
                            // key "k", both "u@k" and "u" store "1"; any other value stores "2".
                            if (ImTextUtils.equals(refId, MIMClient.getUsername() + "@" + MIMClient.getAppKey()) || TextUtils.equals(refId, MIMClient.getUsername())) {
                                message.setLocalExtValue("applyTeamResult", "1");
                            } else {
                                message.setLocalExtValue("applyTeamResult", "2");
                            }
                            // Every matching message is saved, and onResult(true) fires once for
                            // each one.
                            MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                            ImListeners.newBuilder().ofType(TeamInviteListener.class).build().forEach(item -> item.onResult(true));
                        }
                    }
                } catch (Exception e) {
                    // A parse or save error on one message is logged, and the loop goes on to the
                    // next message.
                    LogManagerAccessor.getLogManager().e(e);
                }
            }
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }


    /**
     * 更新邀请进群消息的处理结果（拒绝），并通知邀请监听
     */
    public static void markInviteRejected(String fId, String tid, String fromId) {
        try {
            QueryBuilder<IMMessage, Integer> qb = ImUserHelperAccess.getUserHelper().getMessageDao().queryBuilder();
            Where<IMMessage, Integer> where = qb.where();
            where.eq("fId", fId).and().eq("subType", 10).and().eq("type", 2);
            List<IMMessage> imMessages = qb.query();
            if (imMessages == null) {
                return;
            }
            for (IMMessage message : imMessages) {
                try {
                    String body = message.getBody();
                    // Messages with an empty body are skipped before parsing.
                    if (ImTextUtils.isEmpty(body))
                        continue;
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(body);
                    if (element != null && element.isJsonObject()) {
                        if (TextUtils.equals(GsonHelper.getString(element.getAsJsonObject(), "team_id"), tid)) {
                            // Only the bare username is compared here, so a fromId in the
                            // "username@appkey" form stores "4" rather than "3".
                            if (ImTextUtils.equals(fromId, MIMClient.getUsername())) {
                                message.setLocalExtValue("applyTeamResult", "3");
                            } else {
                                message.setLocalExtValue("applyTeamResult", "4");
                            }
                            MessageManagerAccessor.getMessageManager().createOrUpdate(message);
                            ImListeners.newBuilder().ofType(TeamInviteListener.class).build().forEach(item -> item.onResult(false));
                            // Stops after the first matching message, so onResult(false) fires at
                            // most once per call.
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogManagerAccessor.getLogManager().e(e);
                }
            }
        } catch (SQLException e) {
            LogManagerAccessor.getLogManager().e(e);
        }
    }

    @Override
    public ImResponse transferManager(String teamId, String fromAccount, String fromAppKey, String toAccount, String toAppKey, boolean leave) throws ImResponseException {
        // The raw response is returned without being checked; the leave flag is passed to the
        // request unchanged.
        return ImRequest.prepareTransferManager(teamId, fromAccount, fromAppKey, toAccount, toAppKey, leave).execute();
    }

    @Deprecated
    public RemoveTeamShareFileResp removeTeamShareFile(RemoveTeamShareFileReq req) throws ImResponseException {
        BaseInfo<RemoveTeamShareFileReq> baseInfo = new BaseInfo<>();
        baseInfo.setCid("remove_team_sharefile");
        baseInfo.setSid("team");
        baseInfo.setData(req);
        baseInfo.setSq(SqManagerAccessor.getSqManager().generateSq());
        RequestWrapper wrapper = RequestBytesWrapper.wrapRequest(baseInfo);
        // The typed reply is returned as it comes; nothing is stored locally and no listener is
        // notified.
        return wrapper.executeAs(RemoveTeamShareFileResp.class);
    }

    @Override
    public int removeLocal(String teamId) throws SQLException {
        // If the team was in the local category store, it is removed there first, and the returned
        // entry triggers the server-side category removal.
        TeamInfo category = removeLocalCategory(teamId);
        if (category != null) {
            // The subscription is fire-and-forget, and errors are only logged. Its doOnNext also
            // removes the preference entry, which is already gone, and fires removeStarGroup.
            removeCategory(category).subscribe(item -> { }, throwable -> LogManagerAccessor.getLogManager().e(throwable));
        }
        // The team rows are deleted right away, without waiting for the category removal; the
        // DAO's deletion count is returned.
        return ImUserHelperAccess.getUserHelper().getTeamDao().deleteByTeamId(teamId);
    }
}
