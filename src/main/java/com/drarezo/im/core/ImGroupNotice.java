/*
 * Processes incoming group notification messages. For each message subtype it updates local team
 * and member storage, fires the matching team listeners, and decides two flags: whether the
 * message is persisted through the message manager, and whether it is surfaced as a notice.
 * collectNotice is the entry point. It runs handleNotice under the instance lock and, when the
 * notice flag comes back true, appends the message both to the caller's list and to
 * pendingMessages. A later dispatchPending call delivers each pending message to
 * TeamNoticeListener instances through posted dispatch and then empties the queue, so a message is
 * announced only if it was collected first. The static noticeIds set is shared by all instances
 * and makes several subtypes skip their storage and listener work for the listed team ids.
 */
package com.drarezo.im.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.listener.MessageListener;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamManagerListener;
import com.drarezo.im.api.listener.TeamNoticeListener;
import com.drarezo.im.api.listener.TeamPrivateListener;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.utils.CollectionUtil;
import com.drarezo.im.api.utils.ImTextUtils;
import com.drarezo.im.impl.GroupManagerImpl;
import com.drarezo.im.utils.GsonHelper;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.LogManagerAccessor;
import app.im.manager.MessageManagerAccessor;
import app.im.database.ImUserHelperAccess;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImGroupNotice {
    /**
     * Filled by collectNotice and emptied by dispatchPending once its messages are delivered.
     */
    public List<IMMessage> pendingMessages = new ArrayList<>();
    // team ids whose notices are skipped
    public static Set<String> noticeIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Adds a team id so that later notices for that team skip their storage and listener side
     * effects in the subtypes that check containsNoticeId.
     */
    public static void addNoticeId(String noticeId) {
        noticeIds.add(noticeId);
    }

    /**
     * Empties the suppression set, so notices for every team get their full processing again.
     */
    public static void clearNoticeIds() {
        noticeIds.clear();
    }

    /**
     * Returns true when the message should be announced, and as a side effect persists it with
     * createOrUpdate unless the chosen case clears needCache. The flags start as cache-yes and
     * notice-no, so a case that only sets neednotice leaves the message cached. An exception
     * escaping a case reaches the outer catch, which returns true without persisting the message.
     */
    private boolean handleNotice(final IMMessage message) {
        try {
            boolean needCache = true;
            boolean neednotice = false;
            switch (message.getMessageSubType()) {
                // A member left or was removed. Nothing is stored or announced when the team is
                // not already known locally.
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED: {
                    try {
                        JsonElement bodyEl = message.getBodyElement();
                        if (bodyEl != null && bodyEl.isJsonObject()) {
                            final JsonObject bodyObj = bodyEl.getAsJsonObject();
                            final String from = GsonHelper.getString(bodyObj,"from");
                            final String teamId = GsonHelper.getString(bodyObj,"team_id");
                            final String teamName = GsonHelper.getString(bodyObj,"teamname");
                            final String nick_in_team = GsonHelper.getString(bodyObj,"nick_in_team");
                            final String fApp = GsonHelper.getString(bodyObj,"fApp");
                            TeamInfo oldInfo = GroupManagerAccessor.getGroupManager().getTeam(teamId, DataFetchType.LOCAL);
                            if (oldInfo != null) {
                                // fetchTeam returns null for offline messages or a failed remote
                                // lookup, so info may be null below. oldInfo is the local copy
                                // read before the refresh and serves as the comparison baseline.
                                TeamInfo info = fetchTeam(teamId, GsonHelper.getJsonArray(bodyObj,"topAccount"), GsonHelper.getJsonArray(bodyObj,"topAppkey"), message);
                                final JsonArray targets = GsonHelper.getJsonArray(bodyObj,"targets");
                                ArrayList<String> targetsList = null;
                                if (targets != null && targets.size() > 0) {
                                    targetsList = new Gson().fromJson(targets, new TypeToken<ArrayList<String>>() {
                                    }.getType());
                                }
                                // The sender's member row is deleted before any branch is chosen,
                                // so this happens whenever the local team exists.
                                ImUserHelperAccess.getUserHelper().getMemberDao().removeMember(teamId,from,fApp);
                                // The current user is among the removed targets, so listeners get
                                // quit and the message is cached and announced.
                                if (targetsList != null && targetsList.contains(MIMClient.getUsername())) {
                                    ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                                        @Override
                                        public void accept(Object listener) {
                                            ((TeamListener) listener).quit(teamId, from, teamName, nick_in_team);
                                        }
                                    });
                                    needCache = true;
                                    neednotice = true;
                                } else if (ImTextUtils.equals(from, MIMClient.getUsername())) {
                                    // The sender is the current user, so the local team is dropped
                                    // before listeners hear quit.
                                    GroupManagerAccessor.getGroupManager().removeLocal(teamId);
                                    ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                                        @Override
                                        public void accept(Object listener) {
                                            ((TeamListener) listener).quit(teamId, from, teamName, nick_in_team);
                                        }
                                    });
                                    needCache = true;
                                    neednotice = true;
                                } else if (targetsList != null && from != null) {
                                    if (!targetsList.contains(from)) {
                                        ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                                            @Override
                                            public void accept(Object listener) {
                                                ((TeamListener) listener).memberLeaved(from, teamId, teamName, fApp, nick_in_team);
                                            }
                                        });
                                        // The team session is refreshed only for live messages
                                        // with a fresh remote copy, and only when the name or the
                                        // top-account collection differs from the local copy.
                                        if (!message.isOffline() && info != null) {
                                            if (!ImTextUtils.equals(info.getName(), oldInfo.getName())
                                                || !CollectionUtil.isEqualCollection(info.getTopAccount(),
                                                oldInfo.getTopAccount())) {
                                                ImSessionCore.Companion.getLazyInstance()
                                                    .updateTeamSession(info)
                                                    .notifySessionChanged();
                                            }
                                        }
                                        needCache = false;
                                        neednotice = false;
                                    } else {
                                        needCache = true;
                                        neednotice = true;
                                    }
                                } else {
                                    // Targets missing or sender null: fall back to caching and
                                    // announcing.
                                    needCache = true;
                                    neednotice = true;
                                }
                            } else {
                                // The team is unknown locally, so the notice is dropped entirely.
                                needCache = false;
                                neednotice = false;
                            }
                        } else {
                            // A body that is not a JSON object is still stored and announced
                            // without processing.
                            needCache = true;
                            neednotice = true;
                        }
                    } catch (Exception e) {
                        // Any parse or storage error in this case falls back to caching and
                        // announcing.
                        e.printStackTrace();
                        needCache = true;
                        neednotice = true;
                    }
                    break;
                }
                // p2p join sync. For teams in noticeIds the work inside is skipped, and the code
                // after the try caches the message without announcing it.
                case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED: { //p2p同步
                    TeamInfo info = new Gson().fromJson(message.getBody(), TeamInfo.class);
                    if (info != null) {
                        try {
                            if (!containsNoticeId(info.getTeam_id())) {
                                // For live messages whose payload lacks both topAccount and
                                // topAppkey, the team is reloaded with the single-argument
                                // getTeam. The payload copy is kept if that call returns null.
                                if (!message.isOffline() && info.getTopAccount() == null && info.getTopAppkey() == null) {
                                    //不是离线要重新取服务器
                                    TeamInfo remoteInfo = GroupManagerAccessor.getGroupManager().getTeam(info.getTeam_id());
                                    if (remoteInfo != null) {
                                        info = remoteInfo;
                                    }
                                }
                                // The session id is set to the team id and the message is stored
                                // only when the current user owns the team under the same app key;
                                // otherwise the message is not cached.
                                if (TextUtils.equals(info.getOwner(), MIMClient.getUsername()) && TextUtils.equals(info.getOwnerApp(), MIMClient.getAppKey())) {
                                    message.setSId(info.getTeam_id());
                                    needCache = true;
                                } else {
                                    needCache = false;
                                }
                                ImUserHelperAccess.getUserHelper().getTeamDao().createOrUpdate(info);
                                final TeamInfo team = info;
                                ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                                    @Override
                                    public void accept(Object listener) {
                                        ((TeamListener) listener).p2pJoined(team, message);
                                    }
                                });
                                neednotice = false;
                                // This break leaves the switch, so the defaults after the try run
                                // only for a null info or a suppressed team id.
                                break;
                            }
                        } catch (SQLException e) {
                            // A database failure drops the message entirely: no cache and no
                            // notice.
                            LogManagerAccessor.getLogManager().e(e);
                            needCache = false;
                            neednotice = false;
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any other failure returns before the caching step, so the message is
                            // neither stored nor announced.
                            return false;
                        }
                    }
                    // Reached only when info is null or the team is suppressed.
                    neednotice = false;
                    needCache = true;
                    break;
                }
                case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED: {//群信息变更
                    JsonElement bodyEl = message.getBodyElement();
                    if (bodyEl != null && bodyEl.isJsonObject()) {
                        final JsonObject bodyObj = bodyEl.getAsJsonObject();
                        String teamStr = GsonHelper.getString(bodyObj,"teaminfo");
                        TeamInfo info = new Gson().fromJson(teamStr, TeamInfo.class);
                        // The team is saved and then read back from the DAO, so the category
                        // update and listeners see the stored row rather than the payload object.
                        // Suppressed teams skip this work, but the message is still cached and
                        // announced.
                        if (info != null && !containsNoticeId(info.getTeam_id())) {
                            ImUserHelperAccess.getUserHelper().getTeamDao().createOrUpdate(info);
                            final TeamInfo mTeam = ImUserHelperAccess.getUserHelper().getTeamDao().getById(info.getTeam_id());
                            GroupManagerAccessor.getGroupManager().updateLocalCategory(mTeam);
                            ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                                @Override
                                public void accept(Object listener) {
                                    ((TeamListener) listener).infoChange(mTeam);
                                }
                            });
                        }
                    }
                    needCache = true;
                    neednotice = true;
                    break;
                }
                // needCache is not touched here, so the message keeps its initial cache-yes and is
                // stored.
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED: {
                    Gson gson = new Gson();
                    JsonObject bodyObj = gson.fromJson(message.getBody(), JsonObject.class);

                    final JsonArray fAppArr = GsonHelper.getJsonArray(bodyObj,"fAppArr");
                    final JsonArray fromArr = GsonHelper.getJsonArray(bodyObj,"fromArr");
                    final JsonArray nick_in_teamArr = GsonHelper.getJsonArray(bodyObj,"nick_in_teamArr");
                    final String teamId = GsonHelper.getString(bodyObj,"team_id");
                    final String teamName = GsonHelper.getString(bodyObj,"teamname");
                    // The returned team is ignored; the call only refreshes the stored team for
                    // live messages.
                    fetchTeam(teamId, GsonHelper.getJsonArray(bodyObj,"topAccount"), GsonHelper.getJsonArray(bodyObj,"topAppkey"), message);
                    try {
                        // The three arrays go to listeners as separate lists. A parse error is
                        // logged and the message is still announced.
                        final List<String> from = gson.fromJson(fromArr, new TypeToken<List<String>>() {
                        }.getType());
                        final List<String> fApp = gson.fromJson(fAppArr, new TypeToken<List<String>>() {
                        }.getType());
                        final List<String> nicks = gson.fromJson(nick_in_teamArr, new TypeToken<List<String>>() {
                        }.getType());
                        ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                            @Override
                            public void accept(Object listener) {
                                ((TeamListener) listener).membersAdded(from, teamId, teamName, fApp, nicks);
                            }
                        });
                        neednotice = true;
                    } catch (Exception e) {
                        LogManagerAccessor.getLogManager().e(e);
                        neednotice = true;
                    }
                    break;
                }

                case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED: {
                    JsonElement bodyEl = message.getBodyElement();
                    if (bodyEl != null && bodyEl.isJsonObject()) {
                        final JsonObject bodyObj = bodyEl.getAsJsonObject();
                        // The listed accounts get role value "2" in the member table. The
                        // manager-removed case below writes "3" instead.
                        final JsonArray arr = GsonHelper.getJsonArray(bodyObj,"accounts");
                        final String[] accounts = new Gson().fromJson(arr, String[].class);
                        final String from = GsonHelper.getString(bodyObj,"from");
                        final String teamId = GsonHelper.getString(bodyObj,"team_id");
                        // For suppressed teams the role update, refresh and listener call are
                        // skipped, yet the message is still stored and announced below.
                        if (!containsNoticeId(teamId)) {
                            ImUserHelperAccess.getUserHelper().getMemberDao().updateRoles(teamId, accounts, "2");
                            fetchTeam(teamId, GsonHelper.getJsonArray(bodyObj,"topAccount"), GsonHelper.getJsonArray(bodyObj,"topAppkey"), message);
                            ImListeners.newBuilder().of(TeamManagerListener.class).direct().forEach(new ImListeners.Consumer() {
                                @Override
                                public void accept(Object listener) {
                                    ((TeamManagerListener) listener).add(teamId, from, accounts);
                                }
                            });
                        }
                    }
                    needCache = true;
                    neednotice = true;
                    break;
                }

                case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED: {
                    JsonElement bodyEl = message.getBodyElement();
                    if (bodyEl != null && bodyEl.isJsonObject()) {
                        final JsonObject bodyObj = bodyEl.getAsJsonObject();
                        final JsonArray arr = GsonHelper.getJsonArray(bodyObj,"accounts");
                        final String[] accounts = new Gson().fromJson(arr, String[].class);
                        final String from = GsonHelper.getString(bodyObj,"from");
                        final String teamId = GsonHelper.getString(bodyObj,"team_id");
                        // Mirrors the manager-added case with role value "3" and
                        // TeamManagerListener.remove. Suppressed teams likewise still get the
                        // message stored and announced.
                        if (!containsNoticeId(teamId)) {
                            ImUserHelperAccess.getUserHelper().getMemberDao().updateRoles(teamId, accounts, "3");
                            fetchTeam(teamId, GsonHelper.getJsonArray(bodyObj,"topAccount"), GsonHelper.getJsonArray(bodyObj,"topAppkey"), message);
                            ImListeners.newBuilder().of(TeamManagerListener.class).direct().forEach(new ImListeners.Consumer() {
                                @Override
                                public void accept(Object listener) {
                                    ((TeamManagerListener) listener).remove(teamId, from, accounts);
                                }
                            });
                        }
                    }
                    needCache = true;
                    neednotice = true;
                    break;
                }

                case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED: { //创建者变更
                    JsonElement bodyEl = message.getBodyElement();
                    if (bodyEl != null && bodyEl.isJsonObject()) {
                        final JsonObject bodyObj = bodyEl.getAsJsonObject();
                        String fAppStr = GsonHelper.getString(bodyObj,"fApp");
                        final String from = GsonHelper.getString(bodyObj,"from");
                        final String to = GsonHelper.getString(bodyObj,"to");
                        final String team_id = GsonHelper.getString(bodyObj,"team_id");
                        // The previous creator (from) gets role value "3" and the new one (to)
                        // gets "1", both looked up under the same fApp.
                        ImUserHelperAccess.getUserHelper().getMemberDao().updateRole(team_id, fAppStr, from, "3");
                        ImUserHelperAccess.getUserHelper().getMemberDao().updateRole(team_id, fAppStr, to, "1");
                        fetchTeam(team_id, GsonHelper.getJsonArray(bodyObj,"topAccount"), GsonHelper.getJsonArray(bodyObj,"topAppkey"), message);
                        ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                            @Override
                            public void accept(Object listener) {
                                ((TeamListener) listener).creatorChange(from, to, team_id);
                            }
                        });
                    }
                    needCache = true;
                    neednotice = true;
                    break;
                }
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE: { //群加入邀请
                    // Removes an earlier stored message matching this body, sender id and session
                    // id. needCache stays true, so this message is then stored through
                    // createOrUpdate.
                    MessageManagerAccessor.getMessageManager().remove(message.getBody(),message.getFId(),message.getSId());
                    neednotice = true;
                    break;
                }
                case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                    JsonElement bodyEl = message.getBodyElement();
                    if (bodyEl != null && bodyEl.isJsonObject()) {
                        JsonObject bodyJson = bodyEl.getAsJsonObject();
                        String fromAccount = message.getFId();
                        final String teamId = GsonHelper.getString(bodyJson,"team_id");
                        final String team_name = GsonHelper.getString(bodyJson,"teamname");
                        final String from = GsonHelper.getString(bodyJson,"from");
                        final String fApp = GsonHelper.getString(bodyJson,"fApp");
                        // Cached only when the rejecting user is the current user and fApp is
                        // empty or equals the app key. Example: from equal to the username with
                        // fApp empty gives true. Any other sender gives false, yet the notice is
                        // still raised.
                        needCache = !ImTextUtils.isEmpty(from) && ImTextUtils.equals(from, MIMClient.getUsername())
                            && (ImTextUtils.isEmpty(fApp) || ImTextUtils.equals(fApp, MIMClient.getAppKey()));
                        // fromAccount comes from the message's sender id, while from comes from
                        // the body.
                        GroupManagerImpl.markInviteRejected(from,teamId,fromAccount);
                        neednotice = true;
                    }else {
                        needCache = true;
                        neednotice = true;
                    }
                    break;
                // Here the inviter and the operator are both read from the body. A parsed
                // acceptance is announced but not cached.
                case MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE: //用户接受邀请入群
                    bodyEl = message.getBodyElement();
                    if (bodyEl != null && bodyEl.isJsonObject()) {
                        JsonObject bodyJson = bodyEl.getAsJsonObject();
                        String fromAccount = GsonHelper.getString(bodyJson,"from");
                        String toAccount = GsonHelper.getString(bodyJson,"operator");
                        final String teamId = GsonHelper.getString(bodyJson,"team_id");
                        final String team_name = GsonHelper.getString(bodyJson,"teamname");

                        GroupManagerImpl.markInviteAccepted(fromAccount,teamId,toAccount);
                        needCache = false;
                        neednotice = true;
                    }else {
                        needCache = true;
                        neednotice = true;
                    }
                    break;

                // needCache keeps its initial true. A body that is not a JSON object leaves
                // neednotice false, so such a message is stored but not announced.
                case MESSAGE_NOTIFICATION_GROUP_DISMISSED://群解散
                    bodyEl = message.getBodyElement();
                    if (bodyEl != null && bodyEl.isJsonObject()) {
                        JsonObject bodyJson = bodyEl.getAsJsonObject();
                        final String from = GsonHelper.getString(bodyJson,"from");
                        final String team_id = GsonHelper.getString(bodyJson,"team_id");
                        final String team_name = GsonHelper.getString(bodyJson,"teamname");
                        // The session id, recipient and scene are rewritten before caching, so the
                        // stored dismissal is filed under a p2p session joined from "team" and the
                        // current user.
                        message.setSId(ImSidDelimiter.join("team",MIMClient.getUsername()));
                        message.setToId(MIMClient.getUsername());
                        message.setScene("p2p");
                        GroupManagerAccessor.getGroupManager().removeLocal(team_id);
                        ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                            @Override
                            public void accept(Object listener) {
                                ((TeamListener) listener).dismissed(from, team_id, team_name);
                            }
                        });
                        neednotice = true;
                    }
                    break;

                // The local team is removed whoever the sender is; quit fires only when the sender
                // is the current user. needCache keeps its initial true.
                case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED: //p2p群userClear
                    bodyEl = message.getBodyElement();
                    if (bodyEl != null && bodyEl.isJsonObject()) {
                        JsonObject bodyJson = bodyEl.getAsJsonObject();
                        final String team_id_ = GsonHelper.getString(bodyJson, "team_id");
                        final String team_name_ = GsonHelper.getString(bodyJson, "teamname");
                        final String nick_in_team = GsonHelper.getString(bodyJson, "nick_in_team");
                        final String from_ = GsonHelper.getString(bodyJson, "from");
                        String fAppStr = GsonHelper.getString(bodyJson, "fApp");
                        GroupManagerAccessor.getGroupManager().removeLocal(team_id_);
                        if (ImTextUtils.equals(from_, MIMClient.getUsername())) {
                            ImListeners.newBuilder().of(TeamListener.class).direct().forEach(new ImListeners.Consumer() {
                                @Override
                                public void accept(Object listener) {
                                    ((TeamListener) listener).quit(team_id_, from_, team_name_, nick_in_team);
                                }
                            });
                        }
                    }
                    neednotice = true;
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED: //群成员信息变更
                    // The member is saved, then the sender name on stored messages for that
                    // account and team is updated to the member's team nickname.
                    Member member = new Gson().fromJson(message.getBody(), Member.class);
                    ImUserHelperAccess.getUserHelper().getMemberDao().saveMember(member);

                    MessageManagerAccessor.getMessageManager().updateFname(member.getAccount(), member.getTeam_id(), member.getNick_in_team());
                    needCache = true;
                    neednotice = true;
                    break;
                case MESSAGE_NOTIFICATION_GROUP_AV_CHAT:
                {
                    // The AV handler's result drives both flags, so an AV notice is stored exactly
                    // when it is announced.
                    neednotice = handleAvNotice(message);
                    needCache = neednotice;
                    break;
                }
                case MESSAGE_NOTIFICATION_GROUP_PRIVATE_GROUP:
                {
                    JsonElement privateEl = message.getBodyElement();
                    if (privateEl != null && privateEl.isJsonObject()) {
                        JsonObject privateJson = privateEl.getAsJsonObject();
                        final String groupId = GsonHelper.getString(privateJson,"id");
                        final String owner = GsonHelper.getString(privateJson,"account");
                        final String app = GsonHelper.getString(privateJson,"app_key");
                        // Parsed private-group results only go to TeamPrivateListener and are
                        // neither stored nor announced.
                        ImListeners.newBuilder().of(TeamPrivateListener.class).direct().forEach(new ImListeners.Consumer() {
                            @Override
                            public void accept(Object listener) {
                                ((TeamPrivateListener)listener).onResult(groupId,owner,app);
                            }
                        });
                        needCache = false;
                        neednotice = false;
                    } else {
                        needCache = true;
                        neednotice = true;
                    }
                    break;
                }
                default:
                    // Subtypes not listed above are stored and announced unchanged.
                    neednotice = true;
                    break;
            }
            // Skips persistence when the chosen case cleared needCache.
            if (!needCache) {
                return neednotice;
            }
            // A storage failure is printed but does not change the returned notice flag.
            try {
                MessageManagerAccessor.getMessageManager().createOrUpdate(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return neednotice;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Decides whether an AV chat notice is kept. CREATE and END are always kept. INVITE, REDIAL
     * and KICK_OUT are kept only when targetUserIds contains the current user, and any other
     * operation never is. Example: INVITE with targets ["a","b"] and current user "b" returns
     * true. Live messages are also passed to MessageListener.avNotice; offline ones return first.
     * An exception is printed and the flag value reached so far is returned.
     */
    private boolean handleAvNotice(final IMMessage message) {
        boolean needCache = false;
        try {
            JsonElement bodyEl = message.getBodyElement();
            if (bodyEl != null && bodyEl.isJsonObject()) {
                JsonObject bodyJson = bodyEl.getAsJsonObject();
                String operate = GsonHelper.getString(bodyJson,"operation");
                String roomId = GsonHelper.getString(bodyJson,"roomId");
                ArrayList<String> userIds = new Gson().fromJson(GsonHelper.getJsonArray(bodyJson,"targetUserIds"), new TypeToken<ArrayList<String>>() {
                }.getType());
                if (ImTextUtils.equals(operate, "CREATE") || ImTextUtils.equals(operate,"END")) {
                    needCache = true;
                }else if (ImTextUtils.equals(operate,"INVITE") || ImTextUtils.equals(operate,"REDIAL") || ImTextUtils.equals(operate,"KICK_OUT")) {
                    if (userIds.contains(MIMClient.getUsername())) {
                        needCache = true;
                    }
                }
                if (message.isOffline()) {
                    return needCache;
                }
                ImListeners.newBuilder().of(MessageListener.class).direct().forEach(new ImListeners.Consumer() {
                    @Override
                    public void accept(Object listener) {
                        ((MessageListener)listener).avNotice(message);
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needCache;
    }

    /**
     * Consulted by several subtypes to skip storage and listener work for suppressed teams.
     */
    public static boolean containsNoticeId(String teamId) {
        return noticeIds.contains(teamId);
    }

    /**
     * Refreshes a team from the server only for live messages and stores the result in the team
     * DAO. Returns null for offline messages, a null remote result or a failure, which is logged.
     */
    private TeamInfo fetchTeam(String teamId,JsonArray topAccount,JsonArray topAppkey,IMMessage message) {
        try {
            if (!message.isOffline()) {
                //不是离线要重新取服务器
                TeamInfo team = GroupManagerAccessor.getGroupManager().getTeam(teamId, DataFetchType.REMOTE);
                if (team != null) {
                    ImUserHelperAccess.getUserHelper().getTeamDao().createOrUpdate(team);
                    return team;
                }
            }
        } catch (Exception e) {
            LogManagerAccessor.getLogManager().e(e);
        }
        return null;
    }

    /**
     * Returns true only when the id was present, after which notices for that team are processed
     * again.
     */
    public static boolean removeNoticeId(String teamId) {
        return noticeIds.remove(teamId);
    }

    /**
     * Delivers every pending message to each TeamNoticeListener, then clears the queue so each
     * collected message is dispatched once.
     */
    public void dispatchPending() {
        if (!pendingMessages.isEmpty()) {
            for (final IMMessage message : pendingMessages) {
                ImListeners.newBuilder().of(TeamNoticeListener.class).posted().forEach(new ImListeners.Consumer() {
                    @Override
                    public void accept(Object listener) {
                        ((TeamNoticeListener) listener).onResult(message);
                    }
                });
            }
            pendingMessages.clear();
        }
    }

    /**
     * Synchronized on the instance, so the handleNotice side effects and both list appends run for
     * one message at a time. messages is the caller's list and receives the same announced
     * messages as pendingMessages.
     */
    public synchronized void collectNotice(IMMessage message, List<IMMessage> messages) {
        if (handleNotice(message)) {
            messages.add(message);
            pendingMessages.add(message);
        }
    }
}
