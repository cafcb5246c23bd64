/*
 * Exposes group and messaging operations of the IM SDK to remote callers as JSON strings.
 * createGroup builds a team on the app pool and passes it back to the callback as Gson JSON on the
 * main thread. The two team-info getters read the group manager synchronously; one also fetches
 * from the server, the other reads local data only. sendMessage parses a JSON command, works out
 * the session id from the target type and sends text messages without waiting for the result.
 */
package com.branoro.web.impl;

import android.annotation.SuppressLint;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.model.UserIdentifierInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.bean.MessageBuilder;
import com.branoro.commonui.CommonApplication;
import com.branoro.utils.AppUtil;
import com.branoro.utils.GroupUtil;
import com.branoro.web.IIM;
import com.branoro.web.cb.ITeamCreateCallback;

import app.im.manager.GroupManagerAccessor;
import app.im.manager.SidManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class IIMImpl extends IIM.Stub {

    /**
     * Returns at once; the callback later gets either the team as JSON or null if creation failed.
     */
    @SuppressLint("CheckResult")
    @Override
    public void createGroup(final String[] uidArr, final String teamName, final String taskId, final ITeamCreateCallback callback) {
        List<UserIdentifierInfo> userIdentifierInfos = new ArrayList<>();
        for(int i = 0; i<uidArr.length;i++){//构建群成员列表
            UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(uidArr[i], MIMClient.getAppKey());
            userIdentifierInfos.add(info);
        }
        Observable.fromCallable(new Callable<TeamInfo>() {
            @Override
            public TeamInfo call() throws Exception {
                // Runs on AppUtil.appPool(); the current MucSdk uid is passed as the creator,
                // along with a random head picture and the given team name.
                return GroupManagerAccessor.getGroupManager().create(uidArr, null
                        , null
                        , GroupUtil.randomHeadPic(), MucSdk.uid()
                        , teamName);
            }
        }).subscribeOn(AppUtil.appPool())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TeamInfo>() {
                    @Override
                    public void accept(TeamInfo teamInfo) throws Exception {
                        if(callback!=null){
                            callback.call(new Gson().toJson(teamInfo));
                        }
                        // The task id is stored on the TeamInfo only when one was passed; an empty
                        // or null taskId leaves it unchanged.
                        if(!TextUtils.isEmpty(taskId)) {
                            teamInfo.setTaskmng_id(taskId);//任务id存入群信息
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if(callback!=null){
                            // Any error from creation ends here, so a null string is how the
                            // remote side knows the group was not created.
                            callback.call(null);
                        }
                    }
                });
    }

    @Override
    public String getSid(String chatId, String kind) throws RemoteException {
        // The session id is made from the caller's chat id and kind together with the base app key
        // of the application.
        return SidManagerAccessor.getSidManager().createUniqueSid(chatId, CommonApplication.getApp().getBaseAppKey(), kind);
    }

    @Override
    public String getTeamInfoRemote(String appKey) throws RemoteException {
        String body=null;
        TeamInfo teamInfo= null;
        try {
            // LOCAL_REMOTE lets the manager go past local storage; any exception is only logged,
            // so the caller gets null.
            teamInfo = GroupManagerAccessor.getGroupManager().getTeam(appKey, DataFetchType.LOCAL_REMOTE);
        } catch (Exception e) {
            MLog.e(e);
        }
        if(teamInfo!=null){
            body= new Gson().toJson(teamInfo);
        }
        // Returns null both when the lookup threw and when no team was found.
        return body;
    }

    @Override
    public String getTeamInfoStr(String appKey) {
        TeamInfo teamInfo= null;
        try {
            // Unlike getTeamInfoRemote, this reads local data only and returns an empty string
            // rather than null when nothing is found.
            teamInfo = GroupManagerAccessor.getGroupManager().getTeam(appKey, DataFetchType.LOCAL);
        } catch (Exception e) {
            MLog.e(e);
        }
        if(teamInfo!=null){
            return new Gson().toJson(teamInfo);
        } else {
            return "";
        }

    }

    /**
     * Expects JSON such as
     * {"to":{"type":"uid","id":"u1","appKey":"k"},"content":{"type":"text","body":"hi"}}. Returns
     * null once the send has been started, not once it is delivered, and returns the exception
     * message if parsing or setup fails.
     */
    @Override
    public String sendMessage(String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            // If "to" or "content" is missing, optJSONObject returns null; the next call then
            // throws NullPointerException, which the catch below turns into the return value.
            JSONObject jsonObjectTo = jsonObject.optJSONObject("to");
            String type = jsonObjectTo.optString("type");
            String id = jsonObjectTo.optString("id");
            JSONObject jsonObjectContent = jsonObject.optJSONObject("content");
            String contentType = jsonObjectContent.optString("type");

            // A missing content type is treated as text, so {"content":{"body":"hi"}} still sends.
            if(TextUtils.isEmpty(contentType))
                contentType="text";

            if(type==null)
                throw new RuntimeException("to.type can't be null");

            // If the target gives no appKey, the logged-in client's app key is used as the
            // receiving app key.
            String loginAppKey = jsonObjectTo.optString("appKey");
            if(TextUtils.isEmpty(loginAppKey)){
                loginAppKey=MIMClient.getAppKey();
            }

            SidManager sidManager = MIMClient.getManager(SidManager.class);
            String sid=null;
            switch (type){
                case "uid"://单聊
                    // For a direct chat, the chat sid is built from the current username and the
                    // target id and then turned into a unique sid for the two app keys.
                    sid = sidManager.createUniqueSid(sidManager.getChatSid(MIMClient.getUsername(), id), MIMClient.getAppKey(), loginAppKey);
                    break;
                case "team"://群聊
                    // For a group chat, the given id already is the session id.
                    sid=id;
                    break;
                // Any other target type leaves sid null.
                default:
                    break;
            }

            switch (contentType){
                case "text":
                    // Sent on the chat pool without waiting: success is ignored and errors are
                    // only printed, so they never reach this method's return value.
                    MessageBuilder.builder().sid(sid).uid(id)
                            .subType(MessageType.SubType.MESSAGE_CHAT_COMMON)
                            .body(jsonObjectContent.optString("body")).atIds(null).atAppkeys(null)
                            .toAppkey(loginAppKey).buildObservable()
                            .subscribeOn(AppUtil.chatPool())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) throws Exception {
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) throws Exception {
                                    e.printStackTrace();
                                }
                            });
                    break;
                // Content types other than text send nothing and still return null.
                default:
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
            // The exception message is the only error signal the caller receives.
            return e.getMessage();
        }
        return null;

    }
}
