/*
 * Turns group notification messages of the instant-messaging client into display text, and picks a
 * random default group avatar name. getNotice switches on a message's subtype and reads its JSON
 * body through parseBodyJson or Gson. It resolves each person through getDisplayName and fills a
 * localized template looked up by resource name; any case it cannot handle ends in the
 * unknown-type string. prepareForNotice runs on a worker thread and blocks on the organization
 * service to fill in missing nicknames or the sender's fName on the message, which getNotice later
 * reads.
 */
package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.StringUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.events.ShareFileDeleteEvent;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.result.OrgObserver;
import com.branoro.wrap.R;

import app.im.manager.GroupManagerAccessor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the class declares no instance fields.
 */
public class GroupUtil {
    /**
     * These are resource names, not ids; randomHeadPic returns one of these six strings.
     */
    public static final String[] groupHeadPics = {
            "group_head_01",
            "group_head_02",
            "group_head_03",
            "group_head_04",
            "group_head_05",
            "group_head_06",
    };

    public static String randomHeadPic(){
        // Math.random() is in [0, 1), so the product is in [0, 6) and the cast floors it to an
        // index from 0 to 5; for example 0.99 gives 5.94, which becomes index 5.
        int i = (int) (Math.random() * groupHeadPics.length);
        return groupHeadPics[i];
    }

    /**
     * Drops the last character of the builder, which is the trailing "、" added after each member
     * in getNotice. The builder must be non-empty, because substring(0, -1) throws; getNotice only
     * calls it after appending at least one entry.
     */
    @McAspect
    public static String trimTrailingSeparator(StringBuilder stringBuilder,IMMessage imMessage) {
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    /**
     * The tip names the message's own sender id and app key with no nickname, so getDisplayName
     * shows "you", a cached org name or the account. roomType 2 selects the audio text; every
     * other value, including the default 1 used by getNotice, selects video.
     */
    @McAspect
    public static String getAvChatCreateTip(Context context, int roomType, IMMessage message) {
        if (roomType ==2) {
            return String.format(StringUtils.getStringByName(context,"av_chat_group_create_audio_tip"),getDisplayName(context,message.getFId(),message.getfApp(),null));
        } else {
            return  String.format(StringUtils.getStringByName(context,"av_chat_group_create_video_tip"),getDisplayName(context,message.getFId(),message.getfApp(),null));
        }
    }

    /**
     * Makes the same choice: audio for roomType 2 and video otherwise. getNotice uses it for both
     * the INVITE and REDIAL operations.
     */
    @McAspect
    public static String getAvChatInviteTip(Context context, int roomType, IMMessage message) {
        if (roomType ==2) {
            return String.format(StringUtils.getStringByName(context,"av_chat_group_invite_audio_tip"),getDisplayName(context,message.getFId(),message.getfApp(),null));
        } else {
            return  String.format(StringUtils.getStringByName(context,"av_chat_group_invite_video_tip"),getDisplayName(context,message.getFId(),message.getfApp(),null));
        }
    }

    /**
     * The text names toAccount, the account that received the creator role. nickNameInTeam is
     * tried before the cache, and if toAccount is the current user the tip says "you".
     */
    @McAspect
    public static String getCreatorChangedTip(Context context, String appKey, String fromAccount, String toAccount, String nickNameInTeam) {
        return String.format(StringUtils.getStringByName(context,"group_creator_change"),getDisplayName(context,toAccount,appKey,nickNameInTeam));
    }

    /**
     * When the sender is the current user, the template gets "you". Otherwise the message's fName
     * is preferred, which prepareForNotice fills in when it was empty.
     */
    @McAspect
    public static String getGroupInfoChangeTip(Context context, IMMessage message) {
        if(TextUtils.equals(message.getFId(), MucSdk.uid())){
            return String.format(StringUtils.getStringByName(context,"group_info_change"), StringUtils.getStringByName(context,"you"));
        }else{
            return String.format(StringUtils.getStringByName(context,"group_info_change"),getDisplayName(context,message.getFId(),message.getfApp(),message.getFName()));
        }
    }

    /**
     * Returns null both when the body is null and when it is not valid JSON, in which case the
     * error is logged. Callers treat null as "cannot describe" and break to the unknown-type text.
     */
    public static JSONObject parseBodyJson(IMMessage message) {
        try {
            if (message.getBody() != null) {
                return new JSONObject(message.getBody());
            }
        } catch (JSONException e) {
            MLog.e(e);
        }
        return null;
    }

    /**
     * Names are resolved in this order: the current user (MucSdk.uid) gives "you"; then a
     * non-empty given name; then the non-empty cn of the user cached for account and appKey; and
     * last the raw account. For example, account "u42" with name null and a cached user whose cn
     * is "Li" gives "Li"; with nothing cached it gives "u42".
     */
    @McAspect
    public static String getDisplayName(Context context,String account,String appKey,String name){
        if(TextUtils.equals(MucSdk.uid(),account)) {
            return StringUtils.getStringByName(context,"you");
        }

        if(!TextUtils.isEmpty(name)){
            return name;
        }

        BaseOrganizationUser organizationUser = OrgDaoFactory.getUserDao(context).getUserFromCache(account, appKey);
        if (organizationUser != null && !TextUtils.isEmpty(organizationUser.getCn())) {
            return organizationUser.getCn();
        }
        return account;
    }

    /**
     * Each case either returns a finished string or breaks. A break happens when the body is
     * missing or unreadable or an operation is not recognised, and it falls through to the
     * unknown-type string at the end. Templates are fetched by resource name and filled with
     * String.format.
     */
    public static String getNotice(final Context context, IMMessage message) {
        switch (message.getMessageSubType()) {
            case MESSAGE_NOTIFICATION_GROUP_CREATE:
                return context.getString(R.string.message_you_have_create_group_chat);
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED:
            case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED:
                //解析body中的from，如果form是自己，则显示‘你已离开该群’，否则显示from成员已离开该群
                JSONObject bodyJson = parseBodyJson(message);
                // optString returns "" for absent keys, so from is never null here.
                if (bodyJson != null) {
                    String fromApp =bodyJson.optString("fApp");
                    String from = bodyJson.optString("from");
                    String nickInTeam = bodyJson.optString("nick_in_team");
                    String teamName = bodyJson.optString("teamname");
                    if(TextUtils.isEmpty(nickInTeam)){
                        // This fallback uses the cached user's name, not the cn that
                        // getDisplayName uses. If the name is still empty it reaches
                        // getDisplayName, which then tries the cn.
                        BaseOrganizationUser organizationUser = OrgDaoFactory.getUserDao(context).getUserFromCache(from, fromApp);
                        if(organizationUser != null){
                            nickInTeam = organizationUser.getName();
                        }
                    }

                    // reason 1 selects the removed template with the team name. Any other value,
                    // including 0 when the key is absent, selects the left-the-group text.
                    int reason = bodyJson.optInt("reason");
                    // The current user is shown as "you", whatever nickname was found above.
                    if(from.equals(MucSdk.uid())) {
                        if(reason == 1){
                            return String.format(StringUtils.getStringByName(context,"group_member_removed"),StringUtils.getStringByName(context,"you"),teamName);
                        }else{
                            return String.format(StringUtils.getStringByName(context,"group_p2p_leaved"),StringUtils.getStringByName(context,"you"));
                        }
                    }
                    else{
                        if(reason == 1){
                            return String.format(StringUtils.getStringByName(context,"group_member_removed"),getDisplayName(context,from,fromApp,nickInTeam),teamName);
                        }else{
                            return String.format(StringUtils.getStringByName(context,"group_p2p_leaved"),getDisplayName(context,from,fromApp,nickInTeam));
                        }
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED:
                bodyJson = parseBodyJson(message);
                if (bodyJson != null) {
                    String owner = bodyJson.optString("owner");
                    // The owner is compared with the last uid stored by the application context;
                    // an absent owner reads as "".
                    if (owner != null && owner.equals(CommonApplication.getAppContext().getLastUid()))
                        return context.getString(R.string.message_you_have_create_group);
                    else
                        return context.getString(R.string.message_you_have_join_in_group);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED:
                bodyJson = parseBodyJson(message);
                if (bodyJson != null) {
                    // The parsed body only gates this case; the tip reads the sender fields from
                    // the message itself.
                    return getGroupInfoChangeTip(context,message);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED:
                //解析body中的from，如果form是自己，则显示‘你已加入该群’，否则显示from成员已加入该群
                JsonObject jsonObject = new Gson().fromJson(message.getBody(),JsonObject.class);
                if (jsonObject == null) break;
                // The JSON fAppArr array is kept in fromArr, and the JSON fromArr array is kept in
                // nickNameInTeamArr.
                JsonArray fromArr = jsonObject.getAsJsonArray("fAppArr");
                JsonArray nickNameInTeamArr=jsonObject.getAsJsonArray("fromArr");
                JsonArray nickInTeamArr = jsonObject.getAsJsonArray("nick_in_teamArr");
                // fromArr holds accounts and nick_in_teamArr holds nicknames. Both must be
                // present, non-empty and the same length, otherwise the tip is shown with an empty
                // member list. A missing or shorter fAppArr leaves the app key null for the
                // entries it lacks.
                if (nickNameInTeamArr == null || nickInTeamArr == null || nickInTeamArr.size() <=0  || nickNameInTeamArr.size() <=0 || nickNameInTeamArr.size()!= nickInTeamArr.size()) {
                    return  String.format(StringUtils.getStringByName(context,"group_member_added"),"");
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Example: fromArr ["u1", "me"], where "me" is MIMClient's username, and
                // nick_in_teamArr ["", "x"], with a cached name "Ann" for u1. The loop builds
                // "Ann、you、", and the trim then leaves "Ann、you".
                for (int i = 0; i < nickNameInTeamArr.size(); i++) {
                    String from = nickNameInTeamArr.get(i).getAsString();
                    String nickNameInTeam = nickInTeamArr.get(i).getAsString();
                    String fApp = fromArr != null && i < fromArr.size() ? fromArr.get(i).getAsString() : null;
                    if(TextUtils.isEmpty(nickNameInTeam)){
                        BaseOrganizationUser organizationUser = OrgDaoFactory.getUserDao(context).getUserFromCache(from, fApp);
                        if(organizationUser != null){
                            nickNameInTeam = organizationUser.getName();
                        }
                    }

                    // The self check here uses MIMClient.getUsername(), whereas the other cases
                    // compare with MucSdk.uid().
                    if (TextUtils.equals(from, MIMClient.getUsername())) {
                        stringBuilder.append(StringUtils.getStringByName(context,"you")).append("、");
                    }
                    else {
                        // An entry whose nickname is empty and not cached falls back to the raw
                        // account.
                        if(TextUtils.isEmpty(nickNameInTeam)) {
                            stringBuilder.append(from).append("、");
                        }else{
                            stringBuilder.append(nickNameInTeam).append("、");
                        }
                    }
                }
                // More than 30 entries switch to the p_session_group_member_addeds template; the
                // full list is still passed to it.
                if(nickNameInTeamArr.size() > 30){
                    return    String.format(StringUtils.getStringByName(context,"p_session_group_member_addeds"),trimTrailingSeparator(stringBuilder,message));
                }
                return String.format(StringUtils.getStringByName(context,"group_member_added"),trimTrailingSeparator(stringBuilder,message));

            case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED:
                bodyJson = parseBodyJson(message);
                if (bodyJson != null) {
                    JSONArray accounts = bodyJson.optJSONArray("accounts");
                    JSONArray appKeys = bodyJson.optJSONArray("account_appkeys");
                    JSONArray nicks = bodyJson.optJSONArray("account_nicknames");
                    // A missing appKeys gives a null app key, and missing accounts give an empty
                    // account, as an empty array would.
                    String fromApp = appKeys == null ? null : appKeys.optString(0);
                    String from=accounts == null ? "" : accounts.optString(0);
                    String nickName=nicks == null ? null:nicks.optString(0);
                    if(TextUtils.isEmpty(nickName)){
                        // The cache lookup runs before the self check, so for the current user its
                        // result is overwritten by "you".
                        BaseOrganizationUser organizationUser = OrgDaoFactory.getUserDao(context).getUserFromCache(from, fromApp);
                        if(organizationUser != null){
                            nickName = organizationUser.getName();
                        }
                    }

                    //id 一致 显示你
                    if (TextUtils.equals( from, MucSdk.uid())) {
                        nickName=StringUtils.getStringByName(context,"you");
                    }
                    return String.format(StringUtils.getStringByName(context,"group_manager_added"), getDisplayName(context,from,fromApp,nickName));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED:
                //id 一致显示你
                bodyJson = parseBodyJson(message);
                if (bodyJson != null) {
                    JSONArray accounts = bodyJson.optJSONArray("accounts");
                    JSONArray appKeys = bodyJson.optJSONArray("account_appkeys");
                    JSONArray nicks = bodyJson.optJSONArray("account_nicknames");
                    // Unlike the added case, there is no cache lookup by name here. getDisplayName
                    // still falls back to the cached cn when nickName is empty.
                    String fromApp = appKeys == null?null:appKeys.optString(0);
                    String from=accounts == null ? "" : accounts.optString(0);
                    String nickName=nicks == null ? null:nicks.optString(0);
                    if (TextUtils.equals( from, MucSdk.uid())) {
                        nickName=StringUtils.getStringByName(context,"you");
                    }
                    return String.format(StringUtils.getStringByName(context,"group_manager_removed"), getDisplayName(context,from,fromApp,nickName));
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED:
                bodyJson = parseBodyJson(message);
                if (bodyJson != null) {
                    String fromApp =bodyJson.optString("fApp");
                    String fromAccount = bodyJson.optString("from");
                    String toAccount = bodyJson.optString("to");
                    String nickNameInTeam = bodyJson.optString("nick_in_team");
                    // Missing keys arrive as empty strings, so an empty nickname makes
                    // getDisplayName look up toAccount in the cache.
                    return getCreatorChangedTip(context,fromApp,fromAccount,toAccount,nickNameInTeam);


                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_DISMISSED:
                return StringUtils.getStringByName(context, "group_dismiss");
            case MESSAGE_NOTIFICATION_GROUP_AV_CHAT:
                try {
                    bodyJson = parseBodyJson(message);
                    // A null body makes this line throw inside the try. The exception is logged
                    // and the case breaks to the unknown text, as it also does for any unmatched
                    // operation.
                    String operation = bodyJson.optString("operation");
                    // A missing roomType defaults to 1, which the helpers treat as video.
                    int roomType = bodyJson.optInt("roomType",1);
                    if(TextUtils.equals(operation,"CREATE")) {
                        return getAvChatCreateTip(context,roomType,message);
                    } else if(TextUtils.equals(operation, "END")){
                        if (roomType ==2) {
                            return String.format(StringUtils.getStringByName(context,"av_chat_group_end_audio_tip"),getDisplayName(context,message.getFId(),message.getfApp(),null));
                        } else {
                            return  String.format(StringUtils.getStringByName(context,"av_chat_group_end_video_tip"),getDisplayName(context,message.getFId(),message.getfApp(),null));
                        }
                    }else  if(TextUtils.equals(operation, "INVITE")){
                        return getAvChatInviteTip(context,roomType,message);
                    }else  if(TextUtils.equals(operation, "REDIAL")){
                        return getAvChatInviteTip(context,roomType,message);
                    }
                    else  if(TextUtils.equals(operation, "KICK_OUT")){
                        if (roomType ==2) {
                            return String.format(StringUtils.getStringByName(context,"av_chat_group_kick_out_audio_tip"),getDisplayName(context,message.getFId(),message.getfApp(),null));
                        } else {
                            return  String.format(StringUtils.getStringByName(context,"av_chat_group_kick_out_video_tip"),getDisplayName(context,message.getFId(),message.getfApp(),null));
                        }
                    }
                }
                catch (Exception e){
                    MLog.e(e);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                bodyJson = parseBodyJson(message);
                if (bodyJson != null) {
                    String  from = bodyJson.optString("from");
                    String  nickInTeam = bodyJson.optString("nick_in_team");
                    String teamId = bodyJson.optString("team_id");
                    String teamName = bodyJson.optString("teamname");
                    // An empty teamname is looked up in the local group store by team_id. A failed
                    // lookup is printed and leaves the name empty.
                    if(TextUtils.isEmpty(teamName)){
                        TeamInfo teamInfo=null;
                        try {
                            teamInfo = GroupManagerAccessor.getGroupManager().getTeam(teamId,DataFetchType.LOCAL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(teamInfo!=null){
                            teamName=teamInfo.getName();
                        }
                    }

                    // The text is built by concatenation, not a template: the nickname, or the raw
                    // account when it is empty, then the apply text, then the team name.
                    if(!TextUtils.isEmpty(nickInTeam)) {
                        return  nickInTeam  + context.getString(R.string.group_apply_join)+teamName;
                    } else {
                        return from + context.getString(R.string.group_apply_join)+teamName;
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                bodyJson=parseBodyJson(message);
                if (bodyJson != null) {
                    String fromApp =bodyJson.optString("fApp");
                    String fromAccount = bodyJson.optString("from");
                    String opAccount = bodyJson.optString("operator");
                    String nickNameInTeam = bodyJson.optString("nick_in_team");
                    String teamName = bodyJson.optString("teamname");
                    // The operator may arrive as "username@appKey" or as the bare username. Either
                    // form means the current user acted, which selects the you-template without
                    // the team name.
                    if(TextUtils.equals(opAccount,MIMClient.getUsername()+"@" +MIMClient.getAppKey())||
                            TextUtils.equals(opAccount,MIMClient.getUsername())
                            ){
                        return String.format(StringUtils.getStringByName(context,"group_you_reject_invite"),getDisplayName(context,fromAccount,fromApp,nickNameInTeam));
                    }else {
                        return String.format(StringUtils.getStringByName(context,"group_other_reject_invite"),getDisplayName(context,fromAccount,fromApp,nickNameInTeam),teamName);

                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_FILE_ADDED:
                bodyJson = parseBodyJson(message);
                if (bodyJson != null) {
                    //get file name from body
                    String mousName = TextUtils.isEmpty(message.getFName())?message.getFId():message.getFName();
                    JSONObject teamFileJson = bodyJson.optJSONObject("team_sharefile");
                    // If "team_sharefile" is absent, optJSONObject returns null and the file
                    // name is left empty.
                    String fileName = teamFileJson == null ? "" : teamFileJson.optString("file_name");
                    return String.format(StringUtils.getStringByName(context,"group_file_post"), mousName,fileName);
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED:
                return StringUtils.getStringByName(context,"group_member_info_changed");
            case MESSAGE_NOTIFICATION_GROUP_NEW:
                return StringUtils.getStringByName(context,"new_group_added");
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED:
                bodyJson = parseBodyJson(message);
                // The body must parse as JSON, but the text comes from the message's bulletin
                // element; without one the case breaks.
                if (bodyJson != null) {
                    IMMessage.ElementGroupBulletin bulletin = message.getElementGroupBulletin();
                    if(bulletin!=null){
                        return StringUtils.getStringByName(context, "mc_chat_bulletin_from_console")+":"+context.getString(R.string.message_session_type_bulletin) + bulletin.content;
                    }
                }
                break;
            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_REMOVED:
                return StringUtils.getStringByName(context, "group_announce_delete");
            case MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED:
                // The sender name is chosen as in the file-added case, while the current user gets
                // a fixed text with no name.
                String mousName = TextUtils.isEmpty(message.getFName())?message.getFId():message.getFName();
                if (TextUtils.equals(message.getFId(), MucSdk.uid())) {
                    return StringUtils.getStringByName(context, "mc_group_file_delete_yourself");
                }
                return String.format(StringUtils.getStringByName(context, "group_file_delete"), mousName);

            case MESSAGE_NOTIFICATION_GROUP_CREATE_PRIVATE:
                // The raw body is returned as the text.
                return message.getBody();
            case MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE:

                bodyJson=parseBodyJson(message);
                if (bodyJson != null) {
                    String fromApp =bodyJson.optString("fApp");
                    String fromAccount = bodyJson.optString("from");
                    String opAccount = bodyJson.optString("operator");
                    String nickNameInTeam =bodyJson.optString("nick_in_team");
                    String teamName = bodyJson.optString("teamname");
                    // This is the same operator check as the reject case, choosing between the
                    // you-accept and other-accept templates.
                    if(TextUtils.equals(opAccount,MIMClient.getUsername()+"@" +MIMClient.getAppKey())||
                            TextUtils.equals(opAccount,MIMClient.getUsername())
                            ){
                        return String.format(StringUtils.getStringByName(context,"group_you_accept_invite"),getDisplayName(context,fromAccount,fromApp,nickNameInTeam));
                    }else {
                        return String.format(StringUtils.getStringByName(context,"group_other_accept_invite"),getDisplayName(context,fromAccount,fromApp,nickNameInTeam),teamName);

                    }
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2:
                  bodyJson=parseBodyJson(message);
                  if(bodyJson!=null){
                      JSONArray filesJsonArray=  bodyJson.optJSONArray("files");
                      String  fromAccount;
                      // The current user becomes "you"; anyone else is shown by fName, with no id
                      // fallback.
                      if (TextUtils.equals(message.getFId(), MucSdk.uid())) {
                          fromAccount=StringUtils.getStringByName(context, "you");
                      }else{
                          fromAccount = message.getFName();
                      }

                      // With files present, their names are joined by ","; for example ["a.doc",
                      // "b.pdf"] gives "a.doc,b.pdf" after deleteCharAt removes the trailing
                      // comma. With no files array or an empty one, the single-file delete text is
                      // used.
                      if(filesJsonArray!=null&&filesJsonArray.length()>0){
                          stringBuilder = new StringBuilder();
                          for(int i=0;i<filesJsonArray.length();i++){
                              stringBuilder.append(filesJsonArray.optString(i)).append(",");
                          }
                          stringBuilder.deleteCharAt(stringBuilder.length()-1);
                          return String.format(StringUtils.getStringByName(context,"group_delete_files"),fromAccount, stringBuilder.toString());
                      }
                      else {
                          return String.format(StringUtils.getStringByName(context,"group_file_delete"),fromAccount);
                      }

                  }
                  break;
            default:
                break;
        }

        // Reached by every break and by the default case.
        return context.getString(R.string.mc_chat_unknown_type);

    }

    /**
     * Fills in missing nicknames of group notification messages from the organization service.
     * */
    @Deprecated
    @WorkerThread
    public static void prepareForNotice(Context context, @NonNull IMMessage message) {
        // Blocks the calling thread on the organization service, hence the worker-thread
        // requirement. It handles two sets of group subtypes, and every other message is left
        // alone after the serial call.
        ImMessageFileHelper.serial(message);
        if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP
                && (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED
                || message.getMessageSubType() == MessageType .SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_AV_CHAT
        )) {

            JsonElement bodyElement = message.getBodyElement();
            if (bodyElement != null && bodyElement.isJsonObject()) {
                JsonObject body  = bodyElement.getAsJsonObject();
                // An absent key reads as null; each present value is read with getAsString or
                // getAsJsonArray.
                String fromNickName = body.get("nick_in_team") == null? null: body.get("nick_in_team").getAsString();
                String fromAccount = body.get("from") == null? null : body.get("from").getAsString();
                String fromAppKey = body.get("fApp") == null? null : body.get("fApp").getAsString();
                JsonArray managerNickNamesArray = body.get("account_nicknames") == null? null: body.get("account_nicknames").getAsJsonArray();
                JsonArray managerFapps =body.get("account_appkeys") == null? null:  body.get("account_appkeys").getAsJsonArray();
                JsonArray managerAccounts = body.get("accounts") == null?   null :  body.get("accounts").getAsJsonArray();
                boolean isManagerChange = message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED ||
                        message.getMessageSubType() == MessageType .SubType.MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED;
                //管理员任免，nickname取account_nicknames字段取值
                if(isManagerChange){
                    // For manager changes, the sender fields are replaced by the first entry of
                    // the accounts, app-key and nickname arrays. get(0) throws on an empty array.
                    fromNickName =managerNickNamesArray==null?null:managerNickNamesArray.get(0).getAsString();
                    fromAccount =managerAccounts==null?null:managerAccounts.get(0).getAsString();
                    fromAppKey =managerFapps==null?null:managerFapps.get(0).getAsString();
                }
                // no nickname in the body: look it up and write it back
                if (TextUtils.isEmpty(fromNickName)) {
                    // These are copies for capture by the anonymous observer; fromAccount is
                    // reassigned above, so it could not be captured itself.
                    final JsonArray finalManagerNickNamesArray = managerNickNamesArray;
                    final String finalFromAccount = fromAccount;
                    final boolean finalIsManagerChange = isManagerChange;
                    // blockingSubscribe waits for the lookup to finish, so the body has been
                    // updated, or the failure logged, before this method returns.
                    Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), finalFromAccount, fromAppKey)
                            .blockingSubscribe(new OrgObserver<OrganizationUser>(context) {

                                @Override
                                public void onSuccess(OrganizationUser organizationUser) {
                                    // Non-manager messages get the cn as nick_in_team. Manager
                                    // messages get it as the first nickname, with a one-element
                                    // account_nicknames array created when the key was missing.
                                    if (!finalIsManagerChange) {
                                        //不是管理员相关的消息
                                        body.addProperty("nick_in_team", organizationUser.getCn());
                                    } else {
                                        if(finalManagerNickNamesArray ==null){
                                            JsonArray nickNameArray = new JsonArray();
                                            nickNameArray.add(organizationUser.getCn());
                                            body.add("account_nicknames",nickNameArray);
                                        }else{
                                            // The cn is parsed as JSON to get an element for index
                                            // 0, and the array is then put back under the same
                                            // key.
                                            finalManagerNickNamesArray.set(0, new JsonParser().parse(organizationUser.getCn()));
                                            body.add("account_nicknames", finalManagerNickNamesArray);
                                        }
                                    }

                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    // A failed lookup is only logged, and the body is left as it
                                    // was.
                                    MLog.e(e);
                                }
                            });
                }
            }
        }
        else if(message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP
                && (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED ||
                message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE ||
                message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED ||
                message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE||
                message.getMessageSubType() == MessageType. SubType.MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE
        )){
            // The delete event carries the raw body and is posted before the name lookup, whether
            // or not a lookup follows.
            if(message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_FILE_REMOVED){
                EventBus.getDefault().post(new ShareFileDeleteEvent(message.getBody()));
            }
            // Only an empty fName triggers the blocking lookup by sender id and app key. On
            // success the sender's cn becomes fName, which getNotice shows in the info-change and
            // file-removed texts.
            if(TextUtils.isEmpty(message.getFName())){
                Organization.getInstance(context).getUser(OrgRequestHeaderBuilder.min(), message.getFId(), message.getfApp())
                        .blockingSubscribe(new OrgObserver<OrganizationUser>(context) {

                            @Override
                            public void onSuccess(OrganizationUser organizationUser) throws Exception {
                                message.setFName(organizationUser.getCn());
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                MLog.e(e);
                            }
                        });
            }
        }

    }


}
