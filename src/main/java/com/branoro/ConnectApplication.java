package com.branoro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;

import com.bumptech.glide.Glide;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.UserInfo;
import com.drarezo.util.LocaleHelper;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.BuildConfig;
import com.branoro.connect.R;
import com.branoro.IOrgContext;
import com.branoro.common.sdk.ICommonContext;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.mam.MamSdk;
import app.filedownloader.FileDownloaderManager;
import com.branoro.web.IWrapContext;

import app.display.ActivityTracker;

import com.bumptech.glide.request.RequestListener;

import com.drarezo.main.LogoutTask;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's Application (named in the manifest). It starts the SDKs the screens use, keeps the
 * user's consent to the privacy policy, and answers the user, login and image questions that
 * feature modules ask through CommonApplication.
 */
public class ConnectApplication extends CommonApplication implements IWrapContext, IOrgContext, ICommonContext, Configuration.Provider {

    /** The app's own settings, kept across logins. */
    public static final String PREF_NAME = "connect_app";
    /** The user's consent to the privacy policy (asked on the first start). */
    public static final String KEY_AGREE_PRIVACY_POLICY = "agree_privacy_policy";
    /** The contact access list applied to the organization tree. */
    public static final String KEY_CONTACT_ACCESS_LIST = "contact_access_list";

    /** Per IM user name: whether the found tab's settings were loaded once since start. */
    public static final Map<String, Boolean> firstFindSettingHasLoaded = new ConcurrentHashMap<>();

    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_0 = new org.aspectj.runtime.reflect.Factory("ConnectApplication.java", ConnectApplication.class)
            .makeSJP("method-execution", new org.aspectj.runtime.reflect.Factory("ConnectApplication.java", ConnectApplication.class)
                    .makeMethodSig("1", "onCreate", "com.branoro.ConnectApplication", "", "", "", "void"), 71);

    public static ConnectApplication getInstance() {
        return (ConnectApplication) CommonApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // EventBus finds the built subscribers through the generated index. The default bus can be
        // set once a process: a host that creates the Application again keeps the first one.
        try {
            org.greenrobot.eventbus.EventBus.builder().addIndex(new app.config.EventSubscriberIndex()).installDefaultEventBus();
        } catch (org.greenrobot.eventbus.EventBusException alreadyInstalled) {
        }
        // the finance web token: ExmideaBean registers itself on the bus and answers each WTokenStartEvent
        com.branoro.exmidea.bean.ExmideaBean.getInstance();
        URL.init(this, true);
        initMuc();
        initIM();
        initMam();
        com.drarezo.mop.api.MopSdk.init(this, URL.serverUrl("mop/", ""), getBaseAppKey());
        initSticker();
        app.schedule.ScheduleTagHolder.setScheduleTag(URL.serverUrl("schedule/", ""));
        initPush();
        initApm();
        // WorkManager starts with the app (as Android's startup provider would start it): DataEraseJob asks for it without a context
        androidx.work.WorkManager.getInstance(this);
        // mini apps: the floating button follows the app's screens, and the pages close on a new start
        if (BuildConfigHelper.fAppBrand()) {
            new com.drarezo.appbrand.AppBrandRemoteLifecycleCallbacks(this);
        }
        // woven: MainAspect's advice after onCreate
        app.aspect.MainAspect.getInstance().onApplicationCreate(org.aspectj.runtime.reflect.Factory.makeJP(ajc$tjp_0, this, this));
    }

    /** The monitoring agent and the plugins its config enables; it reports to the connect.server collector, without which it has none. */
    public void initApm() {
        String server = URL.server();
        if (TextUtils.isEmpty(server)) {
            return;
        }
        com.branoro.agent.common.AgentConfig config = new com.branoro.agent.common.AgentConfig()
                .appKey(BuildConfig.APM_APP_KEY)
                .secret(BuildConfig.APM_SECRET)
                .uriConfig(server)
                .serviceName(getPackageName())
                .setDebug(BuildConfig.DEBUG);
        com.branoro.agent.mobile_app_agent.MobileAppAgent.init(this, config);
    }

    /** Push: PushAspect sets the push SDKs up after PushUtil.init; the app's receiver posts what they deliver. */
    public void initPush() {
        // the push server is named by the build or the connect.server setting; without one there is none to bind to
        if (TextUtils.isEmpty(BuildConfigHelper.pushApi())) {
            return;
        }
        com.drarezo.util.PushUtil.init(this);
        new com.drarezo.notification.PushNotifyReceiver().register(this);
    }

    /** The sticker store is per user: it follows the logged-in user. */
    public void initSticker() {
        com.drarezo.sticker.core.StickerCore.init(this, URL.serverUrl("sticker/", ""), getBaseAppKey());
        if (isLogin()) {
            com.drarezo.sticker.core.StickerCore.getInstance().setUserId(getUid());
        }
        MucSdk.getInstance().addAuthListener(new com.drarezo.muc.api.callback.MucAuthListener() {
            @Override
            public void onLoginSuccess(com.drarezo.muc.api.model.LoginInfo loginInfo) {
                com.drarezo.sticker.core.StickerCore.getInstance().setUserId(getUid());
                connectIM();
                // the bound location service (LocationProcessService) that the locating screens ask for a fix:
                // the face-to-face group, the map, the map plug-in
                com.drarezo.location.LocationManager.getInstance().bind(ConnectApplication.this);
                // the main screen, once it shows, checks for updates, the notification setting and data erase (MainHelper)
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new com.branoro.events.McLoginEvent(true));
            }

            @Override
            public void onLoginFail(Throwable error) {
            }

            @Override
            public void onLogout() {
                if (com.drarezo.sticker.core.StickerCore.getInstance().getUserId() != null) {
                    com.drarezo.sticker.core.StickerCore.getInstance().destroy();
                }
            }
        });
    }

    /** The module platform (MAM): its server is the one the build or the connect.server setting names. */
    public void initMam() {
        // the module packages and app updates are downloaded with the app's file downloader
        FileDownloaderManager.init(this, BuildConfig.DEBUG);
        MamSdk.builder()
                .context(this)
                .appKey(getBaseAppKey())
                .mamApi(BuildConfigHelper.mamApi())
                .isDebug(BuildConfig.DEBUG)
                .init();
        // the platform knows the user the login service logged in: its employee (whose module database
        // is used), token and uid, after each login and at a start with a login kept
        if (isLogin()) {
            refreshMam();
        }
        MucSdk.getInstance().addAuthListener(new com.drarezo.muc.api.callback.MucAuthListener() {
            @Override
            public void onLoginSuccess(com.drarezo.muc.api.model.LoginInfo loginInfo) {
                refreshMam();
            }

            @Override
            public void onLoginFail(Throwable error) {
            }

            @Override
            public void onLogout() {
            }
        });
    }

    private void refreshMam() {
        MamSdk.refresh(getEmpId(), getAccessToken(), getUid(), null);
    }

    /**
     * The IM engine: its socket is named by the connect.im.socket setting ("host:port"), its REST
     * side and file service by the connect.server setting.
     */
    public void initIM() {
        String socket = System.getProperty("connect.im.socket", "");
        int colon = socket.lastIndexOf(':');
        com.drarezo.im.api.MIMClient.builder(this)
                .msgServer(colon > 0 ? socket.substring(0, colon) : socket)
                .msgPort(colon > 0 ? Integer.parseInt(socket.substring(colon + 1)) : 0)
                .immHost(URL.serverUrl("", ""))
                .fileHttpV5(URL.serverUrl("", ""))
                .appkey(getBaseAppKey())
                .init();
        com.drarezo.im.api.MIMClient.registerListener(new app.chat.ui.SessionTextListener(this));
        // the user's access rights, fetched at each IM login, hold for every screen (the screens
        // that watch them are told through UserAppAccess.addObserver)
        com.drarezo.im.api.MIMClient.registerListener(new com.drarezo.im.api.listener.UserListener() {
            @Override
            public void refreshAccess(com.google.gson.JsonElement access) {
                com.branoro.bean.UserAppAccess.refreshAccess(access);
            }
        });
        // a service account's push over the IM is kept with its pushes, and its chat shows it (ServiceRecPushEvent)
        com.drarezo.im.api.MIMClient.registerListener(new com.drarezo.im.api.listener.MessageListener() {
            @Override
            public void serviceNo(java.util.List<com.drarezo.im.api.model.IMMessage> list) {
                for (com.drarezo.im.api.model.IMMessage message : list) {
                    com.branoro.bean.ServiceNoBean.savePushByIM(message);
                }
            }
        });
        // the IM's login, kick and disconnect reach the app through MainHelper
        com.drarezo.im.api.MIMClient.registerListener(new com.drarezo.im.api.listener.StatusListener() {
            @Override
            public void change(com.drarezo.im.api.type.StatusCode statusCode) {
                com.drarezo.main.MainHelper.Companion.handleImResult(ConnectApplication.this, statusCode);
            }
        });
    }

    /** After a login (password or automatic) the IM logs in as the same user, off the main thread. */
    public void connectIM() {
        String username = getUid();
        com.branoro.utils.AppUtil.appPool().scheduleDirect(() -> com.drarezo.im.api.MIMClient.connect(
                com.drarezo.im.api.MIMSdkOption.builder().username(username).empId(MucSdk.empId()).accessToken(MucSdk.accessToken()).build()));
    }

    /**
     * The login service (MUC) is reached through the server the build or the connect.server setting
     * names.
     */
    public void initMuc() {
        MucOption option = new MucOption();
        option.host = URL.serverUrl("muc/", "");
        option.appKey = getBaseAppKey();
        MucSdk.init(this, option);
    }

    // ---- privacy policy ----

    public SharedPreferences appPreferences() {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAgressPrivacyPolicy() {
        return appPreferences().getBoolean(KEY_AGREE_PRIVACY_POLICY, false);
    }

    public void agressPrivacyPolicy() {
        appPreferences().edit().putBoolean(KEY_AGREE_PRIVACY_POLICY, true).commit();
    }

    public void disAgressPrivacyPolicy() {
        appPreferences().edit().putBoolean(KEY_AGREE_PRIVACY_POLICY, false).commit();
    }

    public void openPrivacyPolicy(Activity activity) {
        openPolicy(activity, getString(R.string.start_privacy_policy_path));
    }

    public void openServicePolicy(Activity activity) {
        openPolicy(activity, getString(R.string.start_service_policy_path));
    }

    private void openPolicy(Activity activity, String path) {
        String url = URL.serverUrl(path, null);
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ---- activities ----

    @Nullable
    public Activity getCurrentActivity() {
        return ActivityTracker.getCurrentActivity();
    }

    /**
     * Brings the screen of the given class back to the front, closing the screens above it.
     */
    public void goBackToActivity(Class<? extends Activity> cls) {
        Activity current = getCurrentActivity();
        if (current != null && cls.isInstance(current)) {
            return;
        }
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // ---- login ----

    @Override
    public boolean isLogin() {
        return MucSdk.isSdkInitialized() && MucSdk.isLogin();
    }

    @NonNull
    @Override
    public String getAccessToken() {
        return MucSdk.isSdkInitialized() ? MucSdk.accessToken() : "";
    }

    public String getUid() {
        return getLastUid();
    }

    /** The signed-in user's employee id (the organization part sends it with its requests). */
    @Override
    public String getEmpId() {
        return MucSdk.isSdkInitialized() ? MucSdk.empId() : "";
    }

    /** The uid of the last user who logged in (kept after logout), or null. */
    @Override
    public String getLastUid() {
        try {
            return MucSdk.uid();
        } catch (Exception e) {
            return null;
        }
    }

    /** The name of the user logged in (messages go out under it), or null. */
    @Override
    public String getLastName() {
        try {
            return MucSdk.curUserInfo().getName();
        } catch (Exception e) {
            return null;
        }
    }

    /** The IM session runs for the logged-in MUC user. */
    public boolean isLoginIM() {
        return isLogin() && !TextUtils.isEmpty(MucSdk.getInstance().lastAccount());
    }

    /**
     * Logs out (the IM session, then the login service, as LogoutTask does) off the main thread;
     * the result is delivered on the main thread.
     */
    @Override
    public Observable<String> logout() {
        return Observable.fromCallable(() -> {
                    LogoutTask.INSTANCE.call();
                    cancelNotificationAll();
                    return "";
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Hooked by ConnectAspect: after a MUC login succeeds, push is registered. */
    public void mucSuccessAspect() {
    }

    /** Hooked by ConnectAspect, which cancels every notification of the app. */
    public void cancelNotificationAll() {
    }

    /** Hooked by ConnectAspect: the face liveness SDK is set up there. */
    public void initBioassay() {
    }

    /** Hooked by ConnectAspect, which tells the web container that the app went to the background. */
    public void appBackground() {
    }

    private static final org.aspectj.lang.JoinPoint.StaticPart ajc$tjp_1 = new org.aspectj.runtime.reflect.Factory("ConnectApplication.java", ConnectApplication.class)
            .makeSJP("method-execution", new org.aspectj.runtime.reflect.Factory("ConnectApplication.java", ConnectApplication.class)
                    .makeMethodSig("1", "matchBinder", "com.branoro.ConnectApplication", "java.lang.String", "className", "", "android.os.IBinder"), 320);

    /** Hooked by ConnectAspect, which serves the out-CSS AIDL binder; no other binder is served. */
    @Override
    public IBinder matchBinder(String className) {
        return app.aspect.ConnectAspect.getInstance().createOutCssBinder((org.aspectj.lang.ProceedingJoinPoint)
                org.aspectj.runtime.reflect.Factory.makeJP(ajc$tjp_1, this, this, className));
    }

    @NonNull
    @Override
    public String getBaseAppKey() {
        return BuildConfig.APP_KEY;
    }

    public String getContactAccessList() {
        return appPreferences().getString(KEY_CONTACT_ACCESS_LIST, null);
    }

    // ---- users ----

    @Override
    public String getNickName(String userId, String groupId) {
        return getNickName(userId);
    }

    /** The display name: the user's own name when it is the logged-in user, else the uid. */
    @Override
    public String getNickName(String userId) {
        com.branoro.commonui.model.UserInfo user = getUserByUid(userId);
        if (user != null && !TextUtils.isEmpty(user.cn)) {
            return user.cn;
        }
        return userId;
    }

    /** The logged-in user's profile when uid is that user's; other users are not known here. */
    @Override
    public com.branoro.commonui.model.UserInfo getUserByUid(String userId) {
        if (TextUtils.isEmpty(userId) || !isLogin()) {
            return null;
        }
        UserInfo current = MucSdk.curUserInfo();
        if (current == null || !TextUtils.equals(current.uid, userId)) {
            return null;
        }
        return current;
    }

    @Override
    public List<com.branoro.commonui.model.UserInfo> getMembersById(String groupId) {
        return new ArrayList<>();
    }

    /**
     * Link taps inside messages are handled by LinkObserver, which comes in with the IM part; until
     * then no handler is registered.
     */
    @Override
    public Object regLinkBean(FragmentActivity activity) {
        return null;
    }

    @Override
    public void unRegLinkBean(Object obj) {
    }

    @Override
    public String getLanguage() {
        return LocaleHelper.getLanguage(this);
    }

    @Override
    public void reportError(Exception e) {
        reportException(e);
    }

    /** Errors the SDKs report are written to the app's log. */
    @Override
    public void reportException(Throwable e) {
        MLog.e(e);
    }

    /** The receive mode the user set for a service number (normal, mute or aid), as SettingBean keeps it. */
    @Override
    public int getServiceRecMode(int devRecMode) {
        return com.branoro.bean.SettingBean.getInstance().getRecMode("service_no_" + devRecMode);
    }

    /** The host's settings: the meta-data the manifest gives the application. */
    @Nullable
    @Override
    public android.os.Bundle getBundle() {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getServerPackageName() {
        return getPackageName();
    }

    @Override
    public String getHost() {
        return URL.serverUrl("", "");
    }

    @Override
    public void createH5Extra(Object extra) {
    }

    // ---- images ----

    @Override
    public void glidePause(Context c) {
        Glide.with(c).pauseRequests();
    }

    @Override
    public void glideResume(Context c) {
        Glide.with(c).resumeRequests();
    }

    @Override
    public void loadUrlImage(ImageView iv, String url, int placeholder) {
        Glide.with(iv).load(url).placeholder(placeholder).into(iv);
    }

    @Override
    public void loadProfilePicture(ImageView view, String uid, @Nullable RequestListener<Drawable> callback) {
        com.branoro.commonui.model.UserInfo user = getUserByUid(uid);
        if (user != null && !TextUtils.isEmpty(user.userIcon)) {
            Glide.with(view).load(user.userIcon).listener(callback).into(view);
        }
    }

    /** WorkManager's settings: its defaults. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
