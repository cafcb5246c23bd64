/*
 * Static builders that turn call arguments into protocol request objects and encode them through
 * RequestBytesWrapper. Most fill a request-specific data holder, stamp it with the client's app
 * key from MIMClient, build the request and encode it. Results come in two shapes: a
 * RequestWrapper holding the request and its bytes, made by wrapRequest or by the RequestWrapper
 * constructor with encodeRequestDebug, or bare bytes from encodeRequestDebug or
 * encodeRequestLogged. Builders that fill a BaseInfo envelope themselves set its sid and cid and
 * take the sequence number from the shared SqManager, except prepareIMMessage and prepareTids,
 * whose sequence numbers come from their arguments.
 */
package com.drarezo.im.network;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.im.api.model.BaseInfo;
import com.drarezo.im.api.model.BulletinInfo;
import com.drarezo.im.api.model.CacheInfo;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.core.RequestBytesWrapper;
import com.drarezo.im.core.RequestWrapper;
import com.drarezo.im.core.request.AddTeamBulletinReq;
import com.drarezo.im.core.request.AddTeamManagerReq;
import com.drarezo.im.core.request.AddTeamMembersReq;
import com.drarezo.im.core.request.ApplyTeamReq;
import com.drarezo.im.core.request.CheckFileExistReq;
import com.drarezo.im.core.request.CreateTeamReq;
import com.drarezo.im.core.request.DismissTeamReq;
import com.drarezo.im.core.request.GetGroupListReq;
import com.drarezo.im.core.request.GetTeamBulletinReq;
import com.drarezo.im.core.request.GetTeamInfoReq;
import com.drarezo.im.core.request.GetTeamMemberInfoReq;
import com.drarezo.im.core.request.GetTeamMembersReq;
import com.drarezo.im.core.request.LeaveTeamReq;
import com.drarezo.im.core.request.PassTeamApplyReq;
import com.drarezo.im.core.request.RefreshOnlineStatusReq;
import com.drarezo.im.core.request.RejectTeamApplyReq;
import com.drarezo.im.core.request.RemoveTeamManagerReq;
import com.drarezo.im.core.request.RemoveTeamMemberReq;
import com.drarezo.im.core.request.SendMsgReq;
import com.drarezo.im.core.request.SyncDoneReq;
import com.drarezo.im.core.request.TransferManagerReq;
import com.drarezo.im.core.request.UpdateTeamHeadReq;
import com.drarezo.im.core.request.UpdateTeamMemberInfoReq;
import com.drarezo.im.core.request.UpdateTeamReq;
import com.drarezo.im.core.request.UpdateTeamTaskmngReq;
import com.drarezo.im.model.AuthInfo;
import com.drarezo.im.model.TidInfo;

import app.im.manager.AndroidManagerAccessor;
import app.im.manager.SettingManagerAccessor;
import app.im.manager.SqManagerAccessor;

public class ImRequest {
    /**
     * Pairs the built request with its bytes through the RequestWrapper constructor and
     * encodeRequestDebug, while prepareAddTeamBulletinSync fills the same four fields and gets its
     * wrapper from wrapRequest.
     */
    public static RequestWrapper prepareAddTeamBulletin(String teamId, String fromAccount, BulletinInfo bulletin) {
        AddTeamBulletinReq.AddTeamBulletin data = new AddTeamBulletinReq.AddTeamBulletin();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setBulletin(bulletin);
        data.setAppKey(MIMClient.getAppKey());
        AddTeamBulletinReq req = AddTeamBulletinReq.build(data);
        return new RequestWrapper(req, RequestBytesWrapper.encodeRequestDebug(req));
    }

    /**
     * Same payload as prepareAddTeamBulletin; the only difference is that
     * RequestBytesWrapper.wrapRequest produces the wrapper.
     */
    public static RequestWrapper prepareAddTeamBulletinSync(String teamId, String fromAccount, BulletinInfo bulletin) {
        AddTeamBulletinReq.AddTeamBulletin data = new AddTeamBulletinReq.AddTeamBulletin();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setBulletin(bulletin);
        data.setAppKey(MIMClient.getAppKey());
        AddTeamBulletinReq req = AddTeamBulletinReq.build(data);
        return RequestBytesWrapper.wrapRequest(req);
    }

    /**
     * accounts and appKeys are stored side by side exactly as given, and no length check between
     * the two arrays is made here; fromAccount is sent alongside them and the app key is the
     * client's own.
     */
    public static RequestWrapper prepareAddTeamManager(String teamId, String fromAccount, String[] accounts, String[] appKeys) {
        AddTeamManagerReq.AddTeamManager data = new AddTeamManagerReq.AddTeamManager();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setAccounts(accounts);
        data.setAccountAppKeys(appKeys);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(AddTeamManagerReq.Build(data));
    }

    /**
     * Returns only the encoded bytes, so no request object is kept for the caller, whereas
     * prepareAddTeamMembersSync returns a RequestWrapper built from the same seven fields.
     */
    public static byte[] prepareAddTeamMembers(String teamId, String fromAccount, String[] accounts, String[] appKeys, String[] accountNicknames, String remark) {
        AddTeamMembersReq.AddTeamMember data = new AddTeamMembersReq.AddTeamMember();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setRemark(remark);
        data.setAppKey(MIMClient.getAppKey());
        data.setAccounts(accounts);
        data.setAccountAppKeys(appKeys);
        data.setAccountNicknames(accountNicknames);
        return RequestBytesWrapper.encodeRequestDebug(AddTeamMembersReq.Build(data));
    }

    /**
     * Same fields in the same order as prepareAddTeamMembers; accounts, appKeys and
     * accountNicknames are passed through as three separate arrays without any length check.
     */
    public static RequestWrapper prepareAddTeamMembersSync(String teamId, String fromAccount, String[] accounts, String[] appKeys, String[] accountNicknames, String remark) {
        AddTeamMembersReq.AddTeamMember data = new AddTeamMembersReq.AddTeamMember();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setRemark(remark);
        data.setAppKey(MIMClient.getAppKey());
        data.setAccounts(accounts);
        data.setAccountAppKeys(appKeys);
        data.setAccountNicknames(accountNicknames);
        return RequestBytesWrapper.wrapRequest(AddTeamMembersReq.Build(data));
    }

    /**
     * nickInTeam and remark are forwarded unchanged with the applicant's fromAccount, and the app
     * key always comes from MIMClient, not from an argument.
     */
    public static RequestWrapper prepareApplyTeam(String teamId, String nickInTeam, String fromAccount, String remark) {
        ApplyTeamReq.ApplyTeam data = new ApplyTeamReq.ApplyTeam();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setNickInTeam(nickInTeam);
        data.setRemark(remark);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(ApplyTeamReq.Build(data));
    }

    /**
     * Login frame with sid "auth" and cid "login"; device details such as OS version, device id,
     * app version and model are read from the Android manager at call time, and the frame is
     * encoded with encodeRequestLogged, unlike the debug encoder most other byte builders here
     * use.
     */
    public static byte[] prepareAuthInfo(MIMSdkOption option) {
        BaseInfo<AuthInfo> info = new BaseInfo<>();
        info.setSid("auth");
        info.setCid("login");
        // Takes the next number from the shared SqManager, the same source the other envelope
        // builders in this class use.
        info.setSq(SqManagerAccessor.getSqManager().generateSq());
        AuthInfo authInfo = new AuthInfo();
        AuthInfo.LoginEntity loginEntity = new AuthInfo.LoginEntity();
        loginEntity.setOs("Android");
        loginEntity.setOsVersion(AndroidManagerAccessor.getAndroidManager().buildVersionRelease());
        loginEntity.setDeviceType(21);
        loginEntity.setLoginType(1);
        // The device token and the IMEI are both sent as empty strings by this builder.
        loginEntity.setDeviceToken("");
        loginEntity.setAppKey(MIMClient.getAppKey());
        // Username and access token come straight from the option passed in; a null option makes
        // this line throw.
        loginEntity.setUsername(option.username);
        loginEntity.setAccessToken(option.accessToken);
        loginEntity.setDeviceId(AndroidManagerAccessor.getAndroidManager().androidId());
        loginEntity.setImei("");
        loginEntity.setAppVersion(AndroidManagerAccessor.getAndroidManager().versionName());
        loginEntity.setDeviceModel(AndroidManagerAccessor.getAndroidManager().roProductModel());
        loginEntity.setTimeout(10 * 1000);
        authInfo.setLoginEntity(loginEntity);
        info.setData(authInfo);
        return RequestBytesWrapper.encodeRequestLogged(info);
    }

    /**
     * Unlike the other builders, the app key is supplied by the caller rather than read from
     * MIMClient.
     */
    public static RequestWrapper prepareCheckFileExist(String appKey, String fileId) {
        return RequestBytesWrapper.wrapRequest(CheckFileExistReq.build(appKey, fileId));
    }

    /**
     * When teamHead is empty, a comma-joined default head is built from the member accounts before
     * the team record is filled; the non-empty teamHead is otherwise used unchanged.
     */
    public static RequestWrapper prepareCreateGroup(String[] users, String[] appKeys, String[] accountNicknames, String teamHead, String owner, String teamName, TeamInfo.JoinMode joinMode) {
        String headInfo = teamHead;
        if (ImTextUtils.isEmpty(headInfo)) {
            // Default head info: up to four member accounts, plus the current user when there are fewer
            StringBuilder headinfoBuilder = new StringBuilder();
            // Caps the listed accounts at four; for example five users a, b, c, d, e give
            // "a,b,c,d".
            final int length = (users.length > 4) ? 4 : users.length;
            for (int i = 0; i < length; i++) {
                headinfoBuilder.append(users[i]);
                // The separator is skipped after the last listed account, so the joined text never
                // ends in a comma from this loop.
                if (i != length - 1) {
                    headinfoBuilder.append(",");
                }
            }
            // The current user is appended only when fewer than four users were given; for example
            // users a, b with current user c give "a,b,c", while exactly four users get no extra
            // name.
            if (users.length < 4 && !headinfoBuilder.toString().contains(MIMClient.getUsername())) {
                headinfoBuilder.append(",").append(MIMClient.getUsername());
            }
            headInfo = headinfoBuilder.toString();
        }

        // The team record is sent with an empty team id and intro, type "group", level 1000, valid
        // and member invite both true, and the client's app key as both app key and owner app; the
        // request remark is empty.
        CreateTeamReq.CreateTeam data = new CreateTeamReq.CreateTeam();
        TeamInfo info = new TeamInfo();
        info.setHeadinfo(headInfo);
        info.setIntro("");
        // joinMode is sent as the value from getValue(), not as the enum itself.
        info.setJoin_mode(joinMode.getValue());
        info.setLevel(1000);
        info.setName(teamName);
        info.setOwner(owner);
        info.setTeam_id("");
        info.setType("group");
        info.setApp_key(MIMClient.getAppKey());
        info.setOwnerApp(MIMClient.getAppKey());
        info.setValid(true);
        info.setEnable_member_invite(true);
        data.setAccounts(users);
        data.setAccountAppKeys(appKeys);
        data.setAccountNicknames(accountNicknames);
        data.setRemark("");
        data.setTeam(info);

        return RequestBytesWrapper.wrapRequest(CreateTeamReq.Build(data));
    }

    @Deprecated
    public static byte[] prepareDismissTeam(String teamId, String fromAccount) {
        DismissTeamReq.DismissTeam data = new DismissTeamReq.DismissTeam();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.encodeRequestDebug(DismissTeamReq.build(data));
    }

    /**
     * fromAccount and timeTag are forwarded unchanged together with the client's app key.
     */
    public static RequestWrapper prepareGetGroup(String fromAccount, String timeTag) {
        GetGroupListReq.GetTeam data = new GetGroupListReq.GetTeam();
        data.setFromAccount(fromAccount);
        data.setTimeTag(timeTag);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(GetGroupListReq.Build(data));
    }

    /**
     * offset and limit are forwarded without range checks, and like prepareAddTeamBulletin the
     * wrapper is made by the RequestWrapper constructor with encodeRequestDebug.
     */
    public static RequestWrapper prepareGetTeamBulletin(String teamId, String fromAccount, int offset, int limit) {
        GetTeamBulletinReq.GetTeamBulletin data = new GetTeamBulletinReq.GetTeamBulletin();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setOffset(offset);
        data.setLimit(limit);
        data.setAppKey(MIMClient.getAppKey());
        GetTeamBulletinReq req = GetTeamBulletinReq.build(data);
        return new RequestWrapper(req, RequestBytesWrapper.encodeRequestDebug(req));
    }

    public static RequestWrapper prepareGetTeamInfo(String teamId, String fromAccount) {
        GetTeamInfoReq.GetTeamInfo data = new GetTeamInfoReq.GetTeamInfo();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(GetTeamInfoReq.build(data));
    }

    /**
     * Fills the BaseInfo envelope directly with sid "team" and cid "get_team_memberinfo" instead
     * of calling a request class's build method, so it also sets its own sequence number from
     * SqManager.
     */
    public static RequestWrapper prepareGetTeamMemberInfo(String teamId, String fromAccount, String account) {
        BaseInfo<GetTeamMemberInfoReq> info = new BaseInfo<>();
        info.setCid("get_team_memberinfo");
        info.setSid("team");
        GetTeamMemberInfoReq teamMemberInfoReq = new GetTeamMemberInfoReq();
        teamMemberInfoReq.setAppKey(MIMClient.getAppKey());
        teamMemberInfoReq.setTeamId(teamId);
        teamMemberInfoReq.setFromAccount(fromAccount);
        teamMemberInfoReq.setAccount(account);
        info.setData(teamMemberInfoReq);
        info.setSq(SqManagerAccessor.getSqManager().generateSq());
        return RequestBytesWrapper.wrapRequest(info);
    }


    /**
     * fromAccount, teamId and timeTag are forwarded unchanged; the wrapper comes from wrapRequest.
     */
    public static RequestWrapper prepareGetTeamMembers(String teamId, String fromAccount, String timeTag) {
        GetTeamMembersReq.GetTeamMember data = new GetTeamMembersReq.GetTeamMember();
        data.setFromAccount(fromAccount);
        data.setTeamId(teamId);
        data.setTimeTag(timeTag);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(GetTeamMembersReq.Build(data));
    }

    /**
     * Same fields and the same wrapRequest path as prepareGetTeamMembers; the two bodies are
     * identical.
     */
    public static RequestWrapper prepareGetTeamMembersSync(String teamId, String fromAccount, String timeTag) {
        GetTeamMembersReq.GetTeamMember data = new GetTeamMembersReq.GetTeamMember();
        data.setFromAccount(fromAccount);
        data.setTeamId(teamId);
        data.setTimeTag(timeTag);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(GetTeamMembersReq.Build(data));
    }

    /**
     * The heartbeat frame is produced entirely by RequestBytesWrapper; nothing from this class is
     * added.
     */
    public static byte[] prepareHeartBeat() {
        return RequestBytesWrapper.buildHeartbeatRequest();
    }

    /**
     * The sequence number is taken from the caller, not generated here, so the caller decides
     * which sq the message carries.
     */
    public static RequestWrapper prepareIMMessage(IMMessage msg, int sq) {
        return RequestBytesWrapper.wrapRequest(new SendMsgReq(msg, sq));
    }

    @Deprecated
    public static byte[] prepareLeaveTeam(String teamId, String fromAccount) {
        LeaveTeamReq.LeaveTeam data = new LeaveTeamReq.LeaveTeam();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.encodeRequestDebug(LeaveTeamReq.build(data));
    }

    /**
     * The target account and its own app key are set in separate fields from the client's app key;
     * the result is bare bytes from encodeRequestDebug.
     */
    public static byte[] preparePassTeamApply(String teamId, String fromAccount, String toAccount, String toAppKey, String nickInTeam, String remark) {
        PassTeamApplyReq.PassTeamApply data = new PassTeamApplyReq.PassTeamApply();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setToAccount(toAccount);
        data.setRemark(remark);
        data.setAppKey(MIMClient.getAppKey());
        data.setToAppKey(toAppKey);
        data.setNickInTeam(nickInTeam);
        return RequestBytesWrapper.encodeRequestDebug(PassTeamApplyReq.build(data));
    }

    /**
     * Sets only the account list and their app keys; unlike most builders here, the client's own
     * app key is not added.
     */
    public static RequestWrapper prepareRefreshOnlineStatus(String[] accounts, String[] accountAppKeys) {
        RefreshOnlineStatusReq.RefreshOnlineStatus data = new RefreshOnlineStatusReq.RefreshOnlineStatus();
        data.setUsers(accounts);
        data.setAppKeys(accountAppKeys);
        return RequestBytesWrapper.wrapRequest(RefreshOnlineStatusReq.build(data));
    }

    /**
     * Same fields as preparePassTeamApply in a RejectTeamApplyReq; the result is bare bytes.
     */
    public static byte[] prepareRejectTeamApply(String teamId, String fromAccount, String toAccount, String toAppKey, String nickInTeam, String remark) {
        RejectTeamApplyReq.RejectTeamApply data = new RejectTeamApplyReq.RejectTeamApply();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setToAccount(toAccount);
        data.setRemark(remark);
        data.setAppKey(MIMClient.getAppKey());
        data.setToAppKey(toAppKey);
        data.setNickInTeam(nickInTeam);
        return RequestBytesWrapper.encodeRequestDebug(RejectTeamApplyReq.build(data));
    }

    /**
     * accounts and appKeys are stored as given with the client app key; no check matches their
     * lengths.
     */
    public static RequestWrapper prepareRemoveTeamManager(String teamId, String fromAccount, String[] accounts, String[] appKeys) {
        RemoveTeamManagerReq.RemoveTeamManager data = new RemoveTeamManagerReq.RemoveTeamManager();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setAccounts(accounts);
        data.setAccountAppKeys(appKeys);
        data.setAppKey(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(RemoveTeamManagerReq.Build(data));
    }

    /**
     * Same shape as prepareRemoveTeamManager, with a member-removal request instead of a manager
     * one.
     */
    public static RequestWrapper prepareRemoveTeamMember(String teamId, String fromAccount, String[] accounts, String[] accountAppKeys) {
        RemoveTeamMemberReq.RemoveTeamMember data = new RemoveTeamMemberReq.RemoveTeamMember();
        data.setTeamId(teamId);
        data.setFromAccount(fromAccount);
        data.setAppKey(MIMClient.getAppKey());
        data.setAccounts(accounts);
        data.setAccountAppKeys(accountAppKeys);
        return RequestBytesWrapper.wrapRequest(RemoveTeamMemberReq.Build(data));
    }

    /**
     * Sets the passed CacheInfo's from field to "Android" before wrapping it, so the caller's
     * object is changed by this call.
     */
    public static RequestWrapper prepareSetCacheInfo(CacheInfo info) {
        BaseInfo<CacheInfo> baseInfo = new BaseInfo<>();
        baseInfo.setCid("setCache");
        baseInfo.setSid("user");
        baseInfo.setSq(SqManagerAccessor.getSqManager().generateSq());
        info.setFrom("Android");
        baseInfo.setData(info);
        return RequestBytesWrapper.wrapRequest(baseInfo);
    }

    public static byte[] prepareSyncDone() {
        // SyncDoneReq is assignable to BaseInfo, so sid, cid and sq are set on it directly.
        BaseInfo<SyncDoneReq.Data> info = new SyncDoneReq();
        info.setCid("syncDone");
        info.setSid("sync");
        info.setSq(SqManagerAccessor.getSqManager().generateSq());
        SyncDoneReq.Data data = new SyncDoneReq.Data();
        // If reading the cached timestamp throws, the exception is dropped and the frame is still
        // encoded without data.
        try {
            data.setTimestamp((long) SettingManagerAccessor.getSettingManager().getCacheInfo().getTimestamp().intValue());
            info.setData(data);
        } catch (Exception e) {
        }
        return RequestBytesWrapper.encodeRequestDebug(info);
    }


    /**
     * Reuses the sequence number already held by tid instead of drawing a new one, so the frame's
     * sq matches tid's.
     */
    public static byte[] prepareTids(TidInfo tid) {
        BaseInfo<TidInfo> info = new BaseInfo<>();
        info.setCid("msg");
        info.setSid("talk");
        info.setData(tid);
        info.setSq(tid.getSq());
        return RequestBytesWrapper.encodeRequestDebug(info);
    }

    /**
     * Uses the short field names id, from, fApp, to and toApp of the transfer request, with leave
     * passed through as a flag.
     */
    public static RequestWrapper prepareTransferManager(String teamId, String fromAccount, String fromAppKey, String toAccount, String toAppKey, boolean leave) {
        TransferManagerReq.TransferManager data = new TransferManagerReq.TransferManager();
        data.setId(teamId);
        data.setFrom(fromAccount);
        data.setFApp(fromAppKey);
        data.setTo(toAccount);
        data.setToApp(toAppKey);
        data.setLeave(leave);
        data.setFApp(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(TransferManagerReq.Build(data));
    }

    /**
     * headUrl is stored in the head info field; the result is bare bytes from encodeRequestDebug.
     */
    public static byte[] prepareUpdateTeamHead(String teamId, String fromAccount, String headUrl) {
        UpdateTeamHeadReq.UpdateTeamHead data = new UpdateTeamHeadReq.UpdateTeamHead();
        data.setId(teamId);
        data.setFrom(fromAccount);
        data.setHeadInfo(headUrl);
        data.setFApp(MIMClient.getAppKey());
        return RequestBytesWrapper.encodeRequestDebug(UpdateTeamHeadReq.Build(data));
    }

    @Deprecated
    public static byte[] prepareUpdateTeamInfo(TeamInfo teamInfo, String fromAccount) {
        UpdateTeamReq.UpdateTeamInfo data = new UpdateTeamReq.UpdateTeamInfo();
        data.setFrom(fromAccount);
        data.setFApp(MIMClient.getAppKey());
        data.setTeam(teamInfo);
        return RequestBytesWrapper.encodeRequestDebug(UpdateTeamReq.build(data));
    }

    /**
     * The envelope's team id is read from member.getTeam_id(), so the member must carry its team
     * id; sq comes from SqManager.
     */
    public static RequestWrapper prepareUpdateTeamMemberInfo(Member member) {
        BaseInfo<UpdateTeamMemberInfoReq> info = new BaseInfo<>();
        info.setCid("updatememberinfo");
        info.setSid("team");
        UpdateTeamMemberInfoReq memberInfo = new UpdateTeamMemberInfoReq();
        memberInfo.setId(member.getTeam_id());
        memberInfo.setMemberInfo(member);
        info.setData(memberInfo);
        info.setSq(SqManagerAccessor.getSqManager().generateSq());
        return RequestBytesWrapper.wrapRequest(info);
    }

    /**
     * taskMng is stored as the task manager id with the client app key.
     */
    public static RequestWrapper prepareUpdateTeamTaskmng(String teamId, String fromAccount, String taskMng) {
        UpdateTeamTaskmngReq.UpdateTeamTaskmng data = new UpdateTeamTaskmngReq.UpdateTeamTaskmng();
        data.setId(teamId);
        data.setFrom(fromAccount);
        data.setTaskmngId(taskMng);
        data.setFApp(MIMClient.getAppKey());
        return RequestBytesWrapper.wrapRequest(UpdateTeamTaskmngReq.build(data));
    }

    /**
     * Takes no arguments; the negotiate request frame is built inside RequestBytesWrapper.
     */
    public static byte[] prepareneGotiate() {
        return RequestBytesWrapper.buildNegotiateRequest();
    }

    /**
     * Takes no arguments; the negotiate response frame is built inside RequestBytesWrapper.
     */
    public static byte[] prepareneRspGotiate() {
        return RequestBytesWrapper.buildNegotiateResponse();
    }

}
