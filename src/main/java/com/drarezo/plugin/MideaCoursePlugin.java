/*
 * Cordova plugin that opens course content: "courseDownLoad" starts a download screen for a course
 * described in JSON, and "coursePlayerOnline" plays video or audio natively or shows other files
 * in a web page, preferring a downloaded copy when one exists. Every call first binds the shared
 * DownloadBean to the current user id from the AIDL interface and stores its callback in a field.
 * The plugin also listens on the default EventBus, so a duration posted by VideoPlayActivity is
 * sent back through that callback and kept open for further results.
 */
package com.drarezo.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drarezo.log.MLog;
import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.model.CourseInfo;
import com.branoro.course.ui.DownloadActivity;
import com.branoro.course.ui.VideoPlayActivity;
import com.branoro.web.WebAidlManger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaCoursePlugin extends CordovaPlugin {

    /**
     * Holds only the callback of the most recent execute call, so duration events go to whichever
     * call came last.
     */
    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        Activity activity = cordova.getActivity();
        DownloadBean downloadBean = DownloadBean.getInstance(activity);
        // Binding happens before the action switch, so a RemoteException fails every action with
        // the exception message and no action runs.
        try {
            downloadBean.bind(cordova.getActivity(), WebAidlManger.getInterface().getIApplication().getLastUid());
        } catch (RemoteException e) {
            callbackContext.error(e.getMessage());
            return true;
        }

        switch (action) {
            case "courseDownLoad":
                // The paused flag acts as a guard: it is set before the activity starts, and while
                // it stays set later calls open no second download screen.
                if (!downloadBean.isPaused()) {
                    downloadBean.setPaused(true);
                    CourseInfo courseInfo = new Gson().fromJson(args.optString(0), CourseInfo.class);
                    Intent intent = new Intent(activity, DownloadActivity.class);
                    intent.putExtra("courseInfo", courseInfo);
                    activity.startActivity(intent);
                }
                break;
            case "coursePlayerOnline":
                try {
                    JSONObject jsonObject = args.getJSONObject(0);
                    String fileId = jsonObject.optString("fileID");
                    String url = jsonObject.optString("url");
                    String type = jsonObject.optString("type");
                    String fileName = jsonObject.optString("filename");
                    int duration = jsonObject.optInt("duration");

                    // Type is lower-cased, and a null or empty value becomes "", so the contains
                    // checks below match without regard to case. For example, "Video/MP4" takes
                    // the player branch and a missing type takes the web branch.
                    if (!TextUtils.isEmpty(type)) {
                        type = type.toLowerCase();
                    } else {
                        type = "";
                    }

                    //视频或音频
                    if (type.contains("video") || type.contains("audio")) {
                        Intent intent = new Intent(activity, VideoPlayActivity.class);
                        intent.putExtra(VideoPlayActivity.EXTRA_URL, downloadBean.hasLocalFile(fileId) ? downloadBean.getLocalPath(fileId) : url);
                        // The JSON duration is in seconds and the player takes milliseconds, so 90
                        // becomes 90000.
                        intent.putExtra(VideoPlayActivity.EXTRA_DURATION, duration * 1000);
                        activity.startActivity(intent);
                    } else {
                        String localUrl = downloadBean.getScormEntryUrl(fileId);
                        WebHelper.intent(activity)
                                .from(From.WEB)
                                .title(fileName)
                                .url(!TextUtils.isEmpty(localUrl) ? localUrl : url)
                                .start();
                    }
                } catch (Exception e) {
                    MLog.e(e.getMessage());
                }
                break;
        }
        // Unknown actions also return true, so Cordova never reports them as missing.
        return true;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(VideoPlayActivity.DurationEvent event) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Divides the player's milliseconds by 1000 to send seconds back; keepCallback lets
            // later events reuse the same callback.
            jsonObject.put(VideoPlayActivity.EXTRA_DURATION, event.getDuration() / 1000);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } catch (Exception e) {
            callbackContext.error(e.getMessage());
        }
    }
}
