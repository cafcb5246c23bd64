/*
 * Connects actions from a Cordova web page to the host app's native features: chat screens,
 * sharing, contact cards, group creation, picture picking, bottom-bar and tab state, tokens and
 * notification settings. execute saves the latest CallbackContext and the package name, then
 * branches on the action string. Most branches reply at once. Share and picture branches start an
 * activity with a request code and reply later from onActivityResult through the saved
 * mCallbackContext. Chat, team and token lookups go through WebAidlManger's interfaces, whose
 * calls can throw RemoteException. turnNotificationSetting sets a flag and keeps its callback so
 * that onResume can report the notification state once, when the user comes back.
 */
package com.branoro.web.plugin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.log.MLog;
import com.drarezo.main.activity.MainBridgeActivity;
import com.drarezo.matisse.Matisse;
import com.branoro.IApplication;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.BottomBarEvent;
import com.branoro.model.ShareInfo;
import com.branoro.web.WebAidlManger;
import com.branoro.web.bean.MideaCommonPluginImpl;
import com.branoro.web.cb.ITeamCreateCallback;
import com.branoro.wrap.R;

import app.im.manager.SidManagerAccessor;
import app.network.signal.KeepAliveState;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectCommonPlugin extends MideaCommonPlugin {

    /**
     * Request codes passed to startActivityForResult. onActivityResult replies only for FLAG_SHARE
     * and FLAG_PICTURE, and it matches them against the same constants, so changing a value here
     * changes both sides.
     */
    public static final int FLAG_SHARE = 2;
    public static final int FLAG_CHAT = 3;
    public static final int FLAG_VCARD = 4;
    public static final int FLAG_PICTURE = 5;
    /**
     * Set from the host activity on every execute call. The build* helpers prefix it to implicit
     * activity action names, so they depend on execute having run first.
     */
    public String packageName;
    /**
     * Overwritten on every execute call. Share and picture results arriving later in
     * onActivityResult go to whichever callback was stored last, so a newer call made before a
     * result arrives takes that result.
     */
    public CallbackContext mCallbackContext;
    /**
     * Set only by getPicture, and only when its args hold more than one entry; otherwise the value
     * from an earlier call stays. onActivityResult returns paths for 1 and Base64 text for any
     * other value.
     */
    public int dataType = 0;// 0 base64  1 filePath
    /**
     * Read only when dataType is 1. A value of 0 returns plain path strings; any other value
     * returns one getMediaInfo object per file. It is set only when getPicture gets more than four
     * args, so otherwise it keeps its earlier value.
     */
    public int callBackType = 0; // 0 filePath  1 fileInfo
    /**
     * Kept by turnNotificationSetting and answered in onResume. The flag below is what makes
     * onResume reply, and both are cleared after one reply.
     */
    public CallbackContext notificationResultCallback;
    public boolean openSysNotificationNeedCallBack = false;

    /**
     * Builds an implicit intent whose action is "<package>.V5ChatActivity", carrying sid, display
     * name and uid extras plus a fixed "rollback" value of 2.
     */
    private Intent buildChat(String sid, String chatName, String uid) {
        Intent intent = new Intent(packageName + ".V5ChatActivity");
        intent.putExtra("sid", sid);
        intent.putExtra("name", chatName);
        intent.putExtra("uid", uid);
        intent.putExtra("rollback", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Chooser intent with fixed mode extras; mcShare adds the "share" payload and starts it for a
     * result.
     */
    private Intent buildShareChooser() {
        Intent share = new Intent(packageName + ".ChooseActivity");
        share.putExtra("isChoonse", false);
        share.putExtra("isSingle", true);
        share.putExtra("actionType", 5);
        return share;
    }

    /**
     * When uid is empty the "uid" extra is left out entirely, so the card screen receives no uid
     * key at all.
     */
    private Intent buildVCard(String uid) {
        Intent vcard = new Intent(packageName + ".VCardActivity");
        if (!TextUtils.isEmpty(uid)) {
            vcard.putExtra("uid", uid);
        }
        return vcard;
    }

    /**
     * Starts the chat screen without waiting for a result; callers report success as soon as
     * startActivity returns without throwing.
     */
    private void chat(String sid, String chatName, String uid) {
        cordova.getActivity().startActivity(buildChat(sid, chatName, uid));
    }


    /**
     * Copies mCallbackContext into a final local so the asynchronous AIDL callback answers the
     * call that started it, even if a later execute replaces the field. An empty json reply sends
     * an error with result 0; otherwise the TeamInfo team id goes back as "disscussId" with result
     * 1. A RemoteException thrown by createGroup itself is only logged.
     */
    private void createDiscussionRoom(String[] uids, String title, String content) {
        final CallbackContext callback = mCallbackContext;
        try {
            WebAidlManger.getInterface().getIIM().createGroup(uids, title, content, new ITeamCreateCallback.Stub() {
                @Override
                public void call( String json) throws RemoteException {
                    JSONObject resultJson = new JSONObject();
                    if (TextUtils.isEmpty(json)) {
                        try {
                            resultJson.put("result", 0);
                            resultJson.put("msg", context.getString(R.string.error_create_team_chat));
                            callback.error(resultJson);
                        } catch (JSONException e) {
                            MLog.e(e);
                        }
                    } else {
                        try {
                            // If a put fails, the success reply is still sent with whatever fields
                            // were already added.
                            TeamInfo teamInfo = new Gson().fromJson(json, TeamInfo.class);
                            resultJson.put("result", 1);
                            resultJson.put("disscussId", teamInfo.getTeam_id());
                        } catch (JSONException e) {
                            MLog.e(e.getMessage());
                        }
                        callback.success(resultJson);
                    }
                }
            });
        } catch (RemoteException e) {
            MLog.e(e.getMessage());
        }
    }


    /**
     * Reads the whole file into a buffer sized by file.length() and encodes it with
     * Base64.DEFAULT, which wraps the output in lines. Output is about 4/3 of the input; for
     * example, 3000 bytes become 4000 characters plus line breaks. Called on an io thread from
     * onActivityResult.
     */
    private String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Returns {"uri", "fileSize", "during"} for a media file. Duration comes in milliseconds and
     * is cut to whole seconds by integer division, so 65432 ms becomes 65. fileSize stays 0 if the
     * file is missing. When there is no duration metadata, extractMetadata yields null and
     * Long.valueOf throws before any put runs, so the result is an empty object.
     */
    private JSONObject getMediaInfo(String filePath) {
        JSONObject json = new JSONObject();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            long duration = Long.valueOf(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    / 1000; //s
            long fileSize = 0L;
            File file = new File(filePath);
            if (file.exists()) {
                fileSize = file.length(); //字节
            }
            json.put("uri", filePath);
            json.put("fileSize", fileSize);
            json.put("during", duration);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("getMediaInfo error: " + e);
        }
        return json;
    }

    /**
     * A null argument throws here, and execute's catch turns that into an error_to_share reply.
     * Registering this plugin as the result callback before starting the chooser routes the
     * FLAG_SHARE result back to onActivityResult.
     */
    private void mcShare(JSONObject jsonObj) {
        if (jsonObj == null) {
            throw new NullPointerException("JSONObject arg is null");
        }
        ShareInfo shareInfo = ShareInfo.parse(jsonObj);
        Intent share = this.buildShareChooser();
        share.putExtra("share", shareInfo);
        cordova.setActivityResultCallback(this);
        cordova.startActivityForResult(this, share, FLAG_SHARE);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false tells Cordova this plugin did not handle the call, and no callback is
        // sent.
        if (callbackContext == null || TextUtils.isEmpty(action)) {
            return false;
        }
        mCallbackContext = callbackContext;
        packageName = cordova.getActivity().getPackageName();
        init(callbackContext, action);
        JSONObject json;
        // With one argument, replies 1 when queryForIdentifier finds the identifier and an error
        // otherwise. With two arguments, replies 1 straight away. With null or empty args, it
        // falls through to an empty error string.
        if ("getMessageUnread".equals(action)) {
            try {
                if (args != null) {
                    int len = args.length();
                    if (len > 0) {
                        if (len == 1) {
                            String ohter = args.optString(0);
                            if (WebAidlManger.getInterface().getIModule().queryForIdentifier(ohter) != null) {
                                callbackContext.success(1);
                            } else {
                                callbackContext.error(ohter + " not exist!");
                            }
                            return true;
                        } else if (len == 2) {
                            String identifier = args.optString(0);
                            if (!identifier.contains("@")) {
                                identifier += "@";
                            }
                            callbackContext.success(1);
                        }
                        return true;
                    }
                }

                callbackContext.error("");
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error("");
            }
            return true;
        } else if ("mcShare".equals(action)) {
            try {
                if (args != null && args.length() == 1) {
                    MLog.i("args.length:" + args.length());
                    mcShare(args.optJSONObject(0));
                } else {
                    callbackContext.error(context.getString(R.string.incomplete_share_content));
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(context.getString(R.string.error_to_share));
            }
            return true;
        } else if ("chatMessage".equals(action)) {
            try {
                if (args == null || args.length() < 1) {
                    callbackContext.error(context.getString(R.string.incomplete_params));
                } else {
                    String uid = args.optString(0);
                    String cname = args.optString(1);
                    String appKey = args.optString(2);
                    // A JavaScript null arrives through optString as the text "null", so it is
                    // treated the same as a missing key and replaced by the base app key.
                    if (TextUtils.isEmpty(appKey) || (!TextUtils.isEmpty(appKey) && TextUtils.equals(appKey, "null"))) {
                        appKey = CommonApplication.getApp().getBaseAppKey();
                    }
                    // The sid is built in two steps: getChatSid pairs the logged-in uid with the
                    // peer uid, then createUniqueSid combines that with the base app key and the
                    // requested appKey.
                    String uSid = SidManagerAccessor.getSidManager().getChatSid(
                            WebAidlManger.getInterface().getIApplication().getLastUid(),
                            uid);
                    String sid = SidManagerAccessor.getSidManager().createUniqueSid(uSid,
                            CommonApplication.getApp().getBaseAppKey(), appKey);
                    chat(sid, cname, uid);
                    callbackContext.success();
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(context.getString(R.string.error_launch));
            }
            return true;
        } else if ("chatPage".equals(action)) {
            try {
                json = args.optJSONObject(0);
                String type = json.optString("type");
                switch (type) {
                    case "single":
                        String uid = json.optJSONObject("user").optString("uid");
                        // appkey falls back to the base app key, and in the chat call below the
                        // display name falls back to the uid.
                        String appKey = json.optJSONObject("user").optString("appkey", CommonApplication.getApp().getBaseAppKey());
                        String cName = json.optJSONObject("user").optString("name");
                        String uSid = SidManagerAccessor.getSidManager().getChatSid(
                                WebAidlManger.getInterface().getIApplication().getLastUid(),
                                uid);
                        // Unlike chatMessage, the final sid here comes from the IM service's
                        // getSid instead of createUniqueSid.
                        String sid = WebAidlManger.getInterface().getIIM().getSid(uSid, appKey);
                        chat(sid, TextUtils.isEmpty(cName) ? uid : cName, uid);
                        callbackContext.success();
                        break;
                    case "group":
                        String gid = json.optString("groupId");
                        // The group is opened only if the remote team JSON parses to a non-null
                        // TeamInfo. The group id is then used as both sid and uid, with no display
                        // name.
                        String teamJson = WebAidlManger.getInterface().getIIM().getTeamInfoRemote(gid);
                        TeamInfo teamEntity = new Gson().fromJson(teamJson, TeamInfo.class);
                        if (teamEntity != null) {
                            chat(gid, null, gid);
                            callbackContext.success();
                        } else {
                            callbackContext.error("group (" + gid + ") is not exist!");
                        }

                        break;
                    default:
                        callbackContext.error("unKnow type:" + type);

                        break;
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if (TextUtils.equals(action, "homePage")) {
            try {
                json = args.optJSONObject(0);
                int tabIndex = json.optInt("tabIndex");
                Intent it = new Intent(cordova.getActivity(), MainBridgeActivity.class);
                it.putExtra("tabPosition", tabIndex);
                cordova.setActivityResultCallback(this);
                cordova.startActivityForResult(this, it, 3);
                callbackContext.success();
                listener.exit();
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(e.getMessage());
            }
            return true;
        } else if ("sendMessage".equals(action)) {
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String result = WebAidlManger.getInterface().getIIM().sendMessage(jsonObject.toString());
                if (result == null) {
                    callbackContext.success();
                } else {
                    callbackContext.error(result);
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(e.getMessage());
            }
        } else if ("vcard".equals(action)) {
            try {
                if (args == null || args.length() != 1) {
                    callbackContext.error(context.getString(R.string.incomplete_params));
                } else {
                    String uid = args.optString(0);
                    cordova.setActivityResultCallback(this);
                    cordova.startActivityForResult(this, buildVCard(uid), FLAG_VCARD);
                    callbackContext.success();
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(context.getString(R.string.error_launch));
            }
        } else if ("createDisscuss".equals(action)) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", 0);
            resultJson.put("msg", context.getString(R.string.error_create));
            String title, content, uid;
            JSONArray uidArgs;
            try {
                if (args == null || args.length() < 1) {
                    resultJson.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(resultJson);
                } else {
                    title = args.optJSONArray(0).optString(0);
                    // getJSONArray throws when the uid list is missing, which sends the prefilled
                    // error_create reply.
                    uidArgs = args.getJSONArray(1);
                    content = args.optJSONArray(2).optString(0);
                    String[] uids = new String[uidArgs.length()];
                    for (int i = 0; i < uidArgs.length(); i++) {
                        uid = uidArgs.optString(i);
                        uids[i] = uid;
                    }
                    createDiscussionRoom(uids, title, content);
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(resultJson);
            }
            return true;
        } else if ("H5InviteAndRemove".equals(action)) {
            // Prefilled failure reply with result 0, sent for missing args or any exception.
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", 0);
            resultJson.put("msg", context.getString(R.string.error_operation));
            try {
                if (args == null || args.length() < 1) {
                    resultJson.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(resultJson);
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(resultJson);
            }
            return true;
        } else if ("intoDisscuss".equals(action)) {
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", 0);
            resultJson.put("msg", context.getString(R.string.error_operation));
            try {
                if (args == null || args.length() < 1) {
                    resultJson.put("msg", context.getString(R.string.incomplete_params));
                    callbackContext.error(resultJson);
                } else {
                    String teamId = args.optString(0);
                    String teamJson = WebAidlManger.getInterface().getIIM().getTeamInfoStr(teamId);
                    TeamInfo teamEntity = new Gson().fromJson(teamJson, TeamInfo.class);
                    if (teamEntity == null) {
                        resultJson.put("result", -1);
                        resultJson.put("msg", context.getString(R.string.error_team_info));
                        callbackContext.error(resultJson);
                    } else {
                        chat(teamEntity.getTeam_id(), teamEntity.getName(), teamEntity.getTeam_id());
                        callbackContext.success();
                    }
                }
            } catch (Exception e) {
                MLog.e(e.getMessage());
                callbackContext.error(resultJson);
            }
            return true;
        } else if ("getToken".equals(action)) {
            try {
                IApplication application = WebAidlManger.getInterface().getIApplication();
                if (!TextUtils.isEmpty(application.getLastUid())) {
                    String token = application.getAccessToken();
                    if (!TextUtils.isEmpty(token)) {
                        callbackContext.success(token);
                    } else {
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("result", 0);
                        resultJson.put("msg", context.getString(R.string.tips_login_fail));
                        callbackContext.error(resultJson);
                    }
                }
            } catch (RemoteException e) {
                MLog.e(e.getMessage());
            }
            return true;
        } else if ("hideBottomBar".equals(action)) {
            // Bottom-bar visibility is changed by posting an event on the default EventBus; no
            // reply is sent to the page.
            EventBus.getDefault().post(new BottomBarEvent(false));
            return true;
        } else if ("showBottomBar".equals(action)) {
            EventBus.getDefault().post(new BottomBarEvent(true));
            return true;
        } else if ("updateTabUnread".equals(action)) {
            // Args are [position, unreadText]. getInt and getString throw JSONException out of
            // execute when the types don't match.
            if (args != null && args.length() >= 2) {
                int position = args.getInt(0);
                String unRead = args.getString(1);
                try {
                    WebAidlManger.getInterface().getIPlugin().updateTabUnread(position, unRead);
                    mCallbackContext.success("操作成功");
                } catch (RemoteException e) {
                    MLog.e(e.getMessage());
                    mCallbackContext.error(e.getMessage());

                }
            } else {
                mCallbackContext.error("参数不足");
            }
            return true;
        } else if ("getPicture".equals(action)) {
            // Asks for storage permission first, and the lambda runs later. The whole args array
            // is passed as text to getMatisseIntent, and index 1 and index 4 also set dataType and
            // callBackType. For example, ["x", 1, a, b, 1] gives paths with media info.
            MideaCommonPluginImpl.requestStoragePermission(cordova.getActivity(), success -> {
                if (success) {
                    try {
                        if (args != null) {
                            if (args.length() >= 1) {
                                if (args.length() > 1) {
                                    dataType = args.getInt(1);
                                }
                                if (args.length() > 4) {
                                    callBackType = args.getInt(4);
                                }
                                Intent getPicture = WebAidlManger.getInterface().getIPlugin().getMatisseIntent(args.toString());
                                cordova.startActivityForResult(this, getPicture, FLAG_PICTURE);
                                //同意权限后回调函数回拿回文件路径
                            }
                        }
                    } catch (Exception e) {
                        callbackContext.error(e.getMessage());
                    }
                } else {
                    try {
                        callbackContext.error("获取相机权限失败");
                    } catch (Exception e) {
                        callbackContext.error(e.getMessage());
                    }
                }
            });
            return true;
        } else if ("getNotificationStatus".equals(action)) {
            // Booleans are sent as the text "true" or "false", not as JSON booleans. The same
            // applies to the other two status actions.
            callbackContext.success(KeepAliveState.state.isNotificationEnabled(cordova.getActivity()) + "");
            return true;
        } else if ("turnNotificationSetting".equals(action)) {
            // No reply is sent here; onResume replies after the user comes back from the system
            // settings screen.
            openSysNotificationNeedCallBack = true;
            notificationResultCallback = callbackContext;
            KeepAliveState.state.openNotificationSettings(cordova.getActivity());
            return true;
        } else if ("checkWifiEnabled".equals(action)) {
            callbackContext.success(KeepAliveState.state.isWifiEnabled(cordova.getActivity()) + "");
            return true;
        } else if ("getBackgroundLocationStatus".equals(action)) {
            callbackContext.success(KeepAliveState.state.isBackgroundLocationEnabled() + "");
            return true;
        }
        // Any action not matched above is passed to the parent plugin.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent's handling runs first, then this class handles only its own request codes,
        // and only while a callback is stored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FLAG_SHARE && mCallbackContext != null) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The chooser returns its picks in the "mips" string array. A null intent or a
                    // missing extra throws, and the exception is only logged.
                    String[] mips = data.getStringArrayExtra("mips");
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mips.length; i++) {
                        jsonArray.put(mips[i]);
                    }
                    mCallbackContext.success(jsonArray);
                } catch (Exception e) {
                    MLog.e(e.getMessage());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                mCallbackContext.error(context.getString(R.string.share_has_canceled));
            } else {
                mCallbackContext.error(context.getString(R.string.error_to_share));
            }
        } else if (requestCode == FLAG_PICTURE && mCallbackContext != null) {
            if (resultCode == Activity.RESULT_OK) {
                //处理返回相关
                MLog.i("Matisse:RESULT_OK");
                JSONArray jsonArray = new JSONArray();
                // In path mode the reply is sent at once on the calling thread. callBackType 0
                // gives plain paths, and any other value gives getMediaInfo objects in the same
                // order.
                if (dataType == 1) { //返回路径
                    List<String> paths = Matisse.obtainPathResult(data);
                    if (callBackType == 0) {
                        for (String path : paths) {
                            jsonArray.put(path);
                            MLog.i("Matisse:Uri" + path);
                        }
                    } else {
                        for (String path : paths) {
                            JSONObject mediaInfo = getMediaInfo(path);
                            jsonArray.put(mediaInfo);
                            MLog.i("Matisse:Uri" + path);
                        }
                    }
                    mCallbackContext.success(jsonArray);
                } else { //返回base64
                    // Base64 mode reads and encodes each file on an io thread, and the success
                    // reply is also sent from that thread. Results keep the order of the paths. An
                    // error from any file is only logged, so no reply reaches the page.
                    Flowable.just(Matisse.obtainPathResult(data))
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(new Consumer<List<String>>() {
                                @Override
                                public void accept(List<String> paths) throws Exception {
                                    for (String path : paths) {
                                        MLog.i("Matisse:Path" + path);
                                        String base64 = encodeBase64File(path);
                                        jsonArray.put(base64);
                                        MLog.i("Matisse:Base64>>转换成功");
                                    }
                                    mCallbackContext.success(jsonArray);
                                    MLog.i("Matisse:返回给H5");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    MLog.e(throwable.getMessage());
                                }
                            });

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling gets the localized cancel text; any other non-OK code gets the fixed
                // text "error".
                mCallbackContext.error(context.getString(R.string.cancel));
            } else {
                mCallbackContext.error("error");
            }
        }
    }


    /**
     * Called when the activity resumes. The flag is cleared before checking the state, so a throw
     * cannot cause a second reply. The callback is cleared afterwards, so each
     * turnNotificationSetting call gets at most one answer.
     */
    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if (openSysNotificationNeedCallBack) {
            try {
                openSysNotificationNeedCallBack = false;
                boolean isAllNotificationSet = KeepAliveState.state.isNotificationEnabled(cordova.getActivity());
                if (notificationResultCallback != null) {
                    notificationResultCallback.success(isAllNotificationSet + "");
                    MLog.i("turnNotificationSetting CallBack success isEnable:" + isAllNotificationSet);
                } else {
                    MLog.i("turnNotificationSetting CallbackContext is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (notificationResultCallback != null) {
                    notificationResultCallback.error(e.getMessage());
                }
                MLog.e("turnNotificationSetting CallBack error:" + e);
            }
            notificationResultCallback = null;
        }
    }
}
