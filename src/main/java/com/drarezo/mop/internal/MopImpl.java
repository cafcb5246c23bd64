/*
 * Collects analytics events: install, update, startup, background, login, logout, H5 reports and
 * custom reports. Each event is turned into JSON and stored in a McPreferences store named "mop"
 * under the key topic plus current milliseconds. After storing, the class signals the MopJobThread
 * handler so stored entries can be uploaded. setup starts that worker thread and supplies the
 * MopFetcher that provides employee and device ids. Until setup runs, events are still stored but
 * nothing wakes the uploader. Install/update detection and the new-user flag live in the default
 * McPreferences.
 */
package com.drarezo.mop.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drarezo.lifecycle.McAppContext;
import com.drarezo.log.MLog;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.model.AbsActionMsg;
import com.drarezo.mop.api.model.AppActionMsg;
import com.drarezo.mop.api.model.CustomActionMsg;
import com.drarezo.mop.api.model.H5ActionMsg;
import com.branoro.commonui.util.DeviceUtils;
import com.drarezo.util.McPreferences;

public class MopImpl implements MopAppCallbacks, MopCallbacks , MopFetcher {
    /**
     * Stamped into every message built here. Custom reports with other topics are stored as raw
     * JSON without it.
     */
    private final String appkey;
    MopFetcher fetcher;
    Context mContext;
    PackageInfo mPackageInfo;
    String host;
    Gson gson;
    private static final String KEY_MOP_VERSION = "mopVersion";
    /**
     * Bound to the job thread's looper; null until setup has run.
     */
    Handler handler;

    private MopJobThread mMopJobThread;

    public MopImpl(McAppContext appContext, String host, String appkey) {
        // Only the application context is kept, because this object lives as long as the app's
        // callbacks.
        this.mContext = appContext.getApplicationContext();
        this.host = host;
        this.appkey= appkey;
        appContext.registerMcAppCallbacks(this);
        McPreferences.init(appContext.getApplicationContext());
        gson = new Gson();
    }

    McPreferences mmkv;
    /**
     * Creates the store on first use, so both this class and MopJobThread share one instance.
     */
    McPreferences getMmkv(){
        if(mmkv==null){
            mmkv= McPreferences.Companion.newInstance("mop", 2, null);
        }
        return mmkv;
    }

    @Nullable
    private PackageInfo getPackageInfo() {
        if (mPackageInfo == null) {
            try {
                // A missing package yields null, and every caller checks for null before using the
                // result.
                return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return mPackageInfo;
    }

    private String appName() {
        return getPackageInfo() != null ? mContext.getString(getPackageInfo().applicationInfo.labelRes) : null;
    }

    private String versionName() {
        return getPackageInfo() != null ? getPackageInfo().versionName : null;
    }

    private void addMsg(AbsActionMsg actionMsg) {
        String json = gson.toJson(actionMsg);
        addMsg(actionMsg.getTopic(), json);
    }

    private void addMsg(String topic, String json) {
        try {
            // Keys are topic plus millis. Two events of the same topic in the same millisecond get
            // the same key, and the later one overwrites the earlier.
            getMmkv().putString(topic + System.currentTimeMillis(), json);
            if(handler!=null){
                // The empty message wakes the job thread's queue. When the queue drains again,
                // MopJobThread.queueIdle runs and uploads.
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public void setup(MopFetcher fetcher) {
        this.fetcher = fetcher;
        // A new thread is made when none exists or its looper is gone. getLooper waits until the
        // looper is prepared, so the Handler is always created against a live looper.
        if(mMopJobThread==null||mMopJobThread.getLooper()==null){
            mMopJobThread=new MopJobThread(this);
            mMopJobThread.start();
            handler = new Handler(mMopJobThread.getLooper());
        }
    }

    @Override
    public void onAppStartup() {

    }
    @Override
    public void onInstall() {
        if(getPackageInfo()==null||getMmkv()==null){
            return;
        }
        // A first install is detected by the absence of "appVersion" in the default preferences.
        // The current version code is then stored for later comparisons.
        if(!McPreferences.Companion.getDefault().contains("appVersion")){
            addMsg(
                    new AppActionMsg.Builder("install")
                            .withAppkey(appkey)
                            .withAppName(mContext.getString(getPackageInfo().applicationInfo.labelRes))
                            .withAppVersion(getPackageInfo().versionName)
                            .withDeviceUuid(DeviceUtils.getAndroidID(mContext))
                            .withEmpId(fetchEmpId())
                            .build()
            );
            McPreferences.Companion.getDefault().putLong("appVersion", getLongVersionCode(getPackageInfo()));
        }else{
            // Example: stored 41, running 42, so an "update" event is stored and 42 saved. A
            // missing value reads as 0.
            if(getLongVersionCode(getPackageInfo())!=McPreferences.Companion.getDefault().getLong("appVersion",0L)){
                addMsg(new AppActionMsg.Builder("update")
                        .withAppName(appName())
                        .withAppVersion(versionName())
                        .withAppkey(appkey)
                        .withDeviceUuid(DeviceUtils.getAndroidID(mContext))
                        .withEmpId(fetchEmpId())
                        .build());
                McPreferences.Companion.getDefault().putLong("appVersion", getLongVersionCode(getPackageInfo()));
            }
        }
    }

    private long getLongVersionCode(@NonNull PackageInfo packageInfo) {
        // API 28 added getLongVersionCode, which includes the major version; older devices only
        // have the int versionCode.
        if (Build.VERSION.SDK_INT >= 28) {
            return packageInfo.getLongVersionCode();
        }
        return packageInfo.versionCode;
    }

    @Override
    public void onAppForeground(@NonNull String source, long createTimeStamp) {
        addMsg(new AppActionMsg.Builder("startup")
                .withAppName(appName())
                .withAppVersion(versionName())
                .withAppkey(appkey)
                .withEmpId(fetchEmpId())
                .build());
    }

    @Override
    public void onAppBackground(long durationTimeStamp) {
        addMsg(new AppActionMsg.Builder("background")
                .withAppName(appName())
                .withAppVersion(versionName())
                .withAppkey(appkey)
                .withDuration(durationTimeStamp)
                .withEmpId(fetchEmpId())
                .build());
    }

    @Override
    public void onLogin() {
        // The flag defaults to true, so only the first login ever reports newUser=true; it is
        // cleared right after.
        boolean isNew = McPreferences.Companion.getDefault().getBoolean("isNewUser", true);
        addMsg(new AppActionMsg.Builder("login")
                .withAppName(appName())
                .withAppVersion(versionName())
                .withAppkey(appkey)
                .withEmpId(fetchEmpId())
                .withNewUser(isNew)
                .build());
        if (isNew) {
            McPreferences.Companion.getDefault().putBoolean("isNewUser", false);
        }
    }

    @Override
    public void onLogout() {
        addMsg(new AppActionMsg.Builder("logout")
                .withAppName(appName())
                .withAppVersion(versionName())
                .withAppkey(appkey)
                .withEmpId(fetchEmpId())
                .build());

        // After logout, fetchEmpId returns "unknown" and fetchDeviceId returns null until setup
        // supplies a fetcher again.
        fetcher = null;
    }

    @Override
    public void onH5Report(@NonNull H5ActionMsg.Builder builder) {
        addMsg(builder.withAppName(appName())
                .withAppkey(appkey)
                .withEmpId(fetchEmpId())
                .build());
    }

    @Override
    public void onCustomReport(@NonNull String json) {
        // JSON without a "topic" is silently dropped, and malformed JSON is only logged.
        // "user_custom_action" is rebuilt as CustomActionMsg to add emp id, appkey and app name;
        // any other topic is stored as given.
        JsonObject jsonObject = null;
        try {
            jsonObject = new JsonParser().parse(json)
                    .getAsJsonObject();

            if (jsonObject.has("topic")) {
                String topic = jsonObject.get("topic").getAsString();

                if ("user_custom_action".equals(topic)) {
                    CustomActionMsg actionMsg = gson.fromJson(jsonObject, CustomActionMsg.class);
                    actionMsg.setEmpId(fetchEmpId());
                    actionMsg.setAppkey(appkey);
                    actionMsg.setAppName(appName());
                    addMsg(actionMsg);
                } else {
                    addMsg(topic, json);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    @Nullable
    public String fetchEmpId() {
        // MopJobThread.prepareMsg replaces this "unknown" placeholder at upload time if a real id
        // has become available.
        return fetcher == null ? "unknown" : fetcher.fetchEmpId();
    }

    @Override
    @Nullable
    public String fetchDeviceId(@NonNull Context context) {
        // The fetcher's id is joined as text with the hash of Build.MODEL. For example, "abc" and
        // a hash of 123 give "abc123".
        return fetcher == null ? null : fetcher.fetchDeviceId(context)+ Build.MODEL.hashCode();
    }
}
