/*
 * Hooks login, startup, module-update, notification, scanner and location-reporting methods of the
 * app through AspectJ advice, either adding steps around them or replacing their bodies outright.
 * One instance is built in the static block and handed out by getInstance, and its single instance
 * field, autoLoginFlag, is shared between the auto-login timeout started before
 * SplashFragment.autoLogin and the handler of SplashFragment.nextAction. Every login path goes
 * through startLoginFlow into loadModulesAfterLogin, which fetches the module list on an IO
 * thread, rewrites the local module and category tables, and then opens the only visible module
 * through launchModule, goes to MainActivity, or lets the intercepted login method proceed.
 * Several @Around methods never call proceed, so the target method's own code does not run, while
 * the @After reporting methods turn module-update results into tracking events and drop timings
 * above MAX_COST_MILLIS.
 */
package app.aspect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationManagerCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.Gson;
import com.drarezo.BackgroundMusicService;
import com.drarezo.activity.CcsModuleWebActivity;
import com.drarezo.activity.OtherLaunchActivity;
import com.drarezo.aidl.OutCssAidImpl;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseApplication;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.ccs.fragment.StartupDialogManager;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.http.result.Result;
import com.drarezo.location.ILocation;
import com.drarezo.log.MLog;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.mam.MamSdk;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.notification.V5NotificationHelper;
import com.drarezo.permission.ui.PermissionActivity;
import com.drarezo.rest.result.LocationInfo;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.McLaunchActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.start.fragment.LoginFragment;
import com.branoro.utils.BuildConfigHelper;
import com.drarezo.util.PushUtil;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.fragment.McDialogFragment;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.UpdateLog;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.outcss.IOutCssAidlInterface;
import com.branoro.type.MainFromType;
import com.branoro.utils.RangersAppLogUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import app.log.core.EventTracker;
import app.filedownloader.connection.client.DownloadClientConfig;
import app.bridge.IdentifierCache;
import app.bridge.ModuleEventHub;
import app.bridge.LocationCollector;
import app.bridge.LocationState;
import app.display.ActivityTracker;
import app.display.StatusBarHelper;
import app.network.signal.LocationTracker;
import app.network.signal.ModuleHelper;
import app.dev.demo.trigger.DeveloperModeTrigger;
import app.legacy.LegacyStubs;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each advice method below receives the intercepted call's arguments through getArgs() by
 * position, so the casts rely on the exact parameter order of the target methods; a change to a
 * target signature fails here with a ClassCastException or an index error rather than at build
 * time.
 */
@Aspect
@NBSInstrumented
public class ConnectAspect {
    /**
     * ConfigBean key that loadModulesAfterLogin sets to "1" after a manual login; an automatic
     * login leaves any stored value as it is.
     */
    public static final String LOGIN_TAG_KEY = "LOGIN_TAG";
    /**
     * Upper bound of 90 000 ms on a measured duration; the download and pre-download reporters
     * return without tracking anything when the cost is larger, so a 95 000 ms update is dropped
     * and a 3 500 ms update is reported.
     */
    public static final int MAX_COST_MILLIS = 1000 * 90;
    /**
     * Holds whatever createInstance threw during class initialisation, so getInstance can attach
     * it as the cause of the NoAspectBoundException it raises.
     */
    public static Throwable initError;
    /**
     * Filled by the static block; it stays null only when createInstance failed.
     */
    public static ConnectAspect instance = null;
    /**
     * False from the start of SplashFragment.autoLogin until nextAction reports a result; the
     * 5-second timer reads it to tell whether auto-login has answered yet.
     */
    public boolean autoLoginFlag = false;

    static {
        // Construction errors are caught rather than thrown so that class loading still completes,
        // and they surface later, when getInstance is called.
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    /**
     * 登录页创建后，为 logo 绑定触发器并关闭启动弹窗
     */
    @After(value = "execution(* com.drarezo.start.fragment.LoginFragment.onViewCreated(..))")
    public void onLoginFragmentViewCreated(JoinPoint joinPoint) {
        // Runs after the fragment's own onViewCreated, so getView() already returns the inflated
        // layout that holds the logo view.
        LoginFragment fragment = (LoginFragment) joinPoint.getTarget();
        AppCompatImageView imageView = fragment.getView().findViewById(com.branoro.connect.R.id.css_out_logo);
        DeveloperModeTrigger trigger = DeveloperModeTrigger.create();
        // The trigger is attached to the logo of the login screen; the host activity is cast to
        // BaseActivity, so a LoginFragment hosted elsewhere would fail here.
        trigger.setupTrigger((BaseActivity) fragment.getActivity(), imageView);
        // Keeps the startup dialog from appearing over the login screen; loadModulesAfterLogin
        // switches it back on once the module list has arrived.
        StartupDialogManager.Companion.setCanShow(false);
    }

    /**
     * The original mucSuccessAspect body never runs, because proceed is not called; the only
     * effect is registering for push with the application context.
     */
    @Around("execution(* com.branoro.ConnectApplication.mucSuccessAspect(..))")
    public void registerPushOnSuccess(ProceedingJoinPoint joinPoint) {
        PushUtil.register(ConnectApplication.getInstance());
    }

    /**
     * 切面编程, 当自动登陆失败后, 跳转到登录界面
     */
    @Around("execution(* com.drarezo.start.fragment.SplashFragment.nextAction(..))")
    public void onSplashNextAction(ProceedingJoinPoint joinPoint) throws SQLException {
        // Marks that auto-login has answered, so the 5-second timer started in startAutoLoginTimer
        // shows no timeout message.
        autoLoginFlag = true;
        // args[0] is the success flag and, on failure, args[1] carries the error; the original
        // nextAction is never executed in either case.
        boolean isSuccess = (boolean) joinPoint.getArgs()[0];
        if (isSuccess) {
            // Success takes the auto-login branch of loadModulesAfterLogin, which decides between
            // the single module, MainActivity and the module-ban toast.
            startLoginFlow(this, true, joinPoint);
            //统计登录
            RangersAppLogUtil.dataFinderLogin(MucSdk.getInstance().getLoginInfo(), RangersAppLogUtil.AUTO_LOGIN);
        } else {
            Object obj = joinPoint.getArgs()[1];
            Activity activity = ConnectApplication.getInstance().getCurrentActivity();
            // Only unknown-host and timeout errors get the network message; every other error,
            // including a null one, gets the generic login-failed message.
            if (obj instanceof UnknownHostException || obj instanceof TimeoutException || obj instanceof SocketTimeoutException) {
                ToastUtils.showShort(activity, ConnectApplication.getInstance().getString(com.branoro.wrap.R.string.tips_network_fail));
            } else {
                ToastUtils.showShort(activity, ConnectApplication.getInstance().getString(com.branoro.connect.R.string.p_main_login_failed));
            }
            // The user is sent to the login screen and the current activity is closed, so Back
            // does not return to the splash screen.
            LoginActivity.intent(activity).start();
            activity.finish();
        }
    }

    /**
     * Android 8.0 上不固定方向，其余系统固定竖屏
     */
    @Around("execution(* com.drarezo.permission.ui.PermissionActivity.onCreate(..))")
    public void setPermissionOrientation(ProceedingJoinPoint proceedingJoinPoint) {
        PermissionActivity act = (PermissionActivity) proceedingJoinPoint.getTarget();
        // The check is an exact match on API 26 only; API 27 and later, like every earlier level,
        // are forced to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            // Orientation is set before the activity's own onCreate runs; a failure inside
            // onCreate is logged and not rethrown.
            proceedingJoinPoint.proceed();
        } catch (Throwable throwable) {
            MLog.e(throwable.getMessage());
        }
    }

    /**
     * 更新定位隐私合规
     */
    @Before("execution(* com.drarezo.location.LocationProcessService.onBind(..))")
    public void updatePrivacyOnBind(JoinPoint joinPoint) {
        // Called before each bind of LocationProcessService, so the AMap location client has its
        // privacy show and agree flags set before any location request is made through that
        // service.
        AMapLocationClient.updatePrivacyShow(ConnectApplication.getInstance(), true, true);
        AMapLocationClient.updatePrivacyAgree(ConnectApplication.getInstance(), true);
    }

    @After(value = "execution(* com.branoro.map.sdk.bean.ModuleUpdateEvent.onPreDownloadTimeOptimize(..))")
    public void reportPreDownloadOptimize(JoinPoint joinPoint) {
        // Arguments are the module, the time saved in milliseconds as a boxed Long, and whether
        // the pre-download finished; a null Long would fail on unboxing.
        ModuleInfo moduleInfo = (ModuleInfo) joinPoint.getArgs()[0];
        long optimize = (Long) joinPoint.getArgs()[1];
        boolean complete = (boolean) joinPoint.getArgs()[2];
        // A saving of 95 000 ms exceeds the 90 000 ms bound and sends nothing, while 1 200 ms is
        // reported.
        if (optimize > MAX_COST_MILLIS) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("trace_time", System.currentTimeMillis());
            obj.put("timeOptimize", optimize);
            obj.put("finish", complete);
            obj.put("version", moduleInfo.getVersion());
            obj.put("moduleName", moduleInfo.getName());
            obj.put("identifier", moduleInfo.getIdentifier());
            obj.put("platform", "android");
            // getCurrentUid yields the string "NULL" when the uid cannot be read, so the field is
            // present in every event.
            obj.put("uid", getCurrentUid());
            obj.put("appVersion", "5.4.0.250410001");
            EventTracker.trackEvent("cmap_pre_download_optimize", obj);
            MLog.d("组件更新-预下载优化埋点:" + obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩略图为空时提示重新录制，否则继续原流程
     */
    @Around("execution(* com.branoro.videorecord.record.CameraActivity.recordSuccess(..))")
    public void onRecordSuccess(ProceedingJoinPoint proceedingJoinPoint) {
        // args[0] is the save path, only logged; args[1] is the generated thumbnail.
        MLog.i("saveBitmap dir=" + (String) proceedingJoinPoint.getArgs()[0]);
        Bitmap bitmap = (Bitmap) proceedingJoinPoint.getArgs()[1];
        // A null thumbnail stops the original recordSuccess from running at all, so nothing is
        // saved and the user is asked to record again.
        if (bitmap == null) {
            ToastUtils.showShort(ConnectApplication.getInstance(), "视频时间太短，生成缩略图失败，请重新录制");
            MLog.e("bitmap is null");
        } else {
            try {
                proceedingJoinPoint.proceed();
            } catch (Throwable throwable) {
                MLog.e(throwable.getMessage());
            }
        }
    }

    /**
     * 启动页展示时，拉取组件列表并预更新默认组件
     */
    @After("execution(* com.drarezo.start.fragment.SplashFragment.showAd(..))")
    public void preUpdateDefaultModule(JoinPoint joinPoint) throws Throwable {
        // Read once on the calling thread and captured by the callback below, which runs later on
        // an IO thread.
        String defaultIdentifier = BuildConfigHelper.getDefaultsIdentifier();
        MLog.i("SplashFragment........");
        // The request is fire-and-forget: no Disposable is kept, and the splash screen continues
        // without waiting for the result.
        MamSdk.restClient().getWidgets(2, MapSDK.getBaseAppKey(), URL.APP_VERSION).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result<GetWidgets>>() {
                    @Override
                    public void accept(Result<GetWidgets> getWidgetsResult) throws Exception {
                        if (getWidgetsResult.isSuccess() && getWidgetsResult.getData() != null) {
                            List<CategoryInfo> categories = getWidgetsResult.getData().getCategories();
                            if (categories != null && !categories.isEmpty()) {
                                for (CategoryInfo category : categories) {
                                    for (ModuleInfo module : category.getModules()) {
                                        // Only the first module whose identifier matches the
                                        // build's default identifier is considered; return ends
                                        // both loops whether or not a pre-update was started.
                                        if (module.getIdentifier().equals(defaultIdentifier)) {
                                            if (ModuleHelper.shouldPreUpdate(module)) {
                                                ModuleBean.getInstance(BaseApplication.getInstance()).preUpdate(module);
                                            }
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable.getMessage());
                    }
                });
    }

    /**
     * Opens a web module after login. When the location state is ready it uses the given
     * identifier, or else the last location error message as the identifier, resets the location
     * state and closes OtherLaunchActivity. Otherwise it needs a non-null module and falls back to
     * that module's identifier when the given one is empty. When the location is not ready and the
     * module is null, nothing is opened. Exceptions are printed and swallowed.
     */
    private void launchModule(ModuleInfo moduleInfo, String identifier) {
        try {
            boolean isLocationReady = LocationState.INSTANCE.isLocationReady();
            if (isLocationReady) {
                Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                if (!TextUtils.isEmpty(identifier)) {
                    openWebModule(activity, identifier);
                } else {
                    openWebModule(activity, LocationState.INSTANCE.getLastErrorMessage());
                }
                // Reset right after the launch so the next call does not see a stale ready state.
                LocationState.INSTANCE.reset();
                if (activity instanceof OtherLaunchActivity) {
                    activity.finish();
                }
            } else if (moduleInfo != null) {
                Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                if (!TextUtils.isEmpty(identifier)) {
                    openWebModule(activity, identifier);
                } else {
                    openWebModule(activity, moduleInfo.getIdentifier());
                }
                // Login, splash and launch screens are closed after the module opens, so Back does
                // not lead back into the startup flow.
                if (activity instanceof LoginActivity || activity instanceof SplashActivity
                        || activity instanceof McLaunchActivity) {
                    activity.finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared launch settings: entry point MAIN, update checks for both the module and the app, a
     * waiting view, and the AppStore user agent.
     */
    private void openWebModule(Context context, String webTateName) {
        WebHelper.intent(context).identifier(webTateName).from(From.MAIN)
                .updateCheck(true).checkAppUpdate(true).showWaitView(true).userAgent(UserAgentType.AppStore).start();
    }

    private void openDefaultModule() {
        try {
            Activity activity = ConnectApplication.getInstance().getCurrentActivity();
            WebHelper.intent(activity).identifier(BuildConfigHelper.getDefaultsIdentifier()).from(From.MAIN)
                    .updateCheck(true).checkAppUpdate(true).showWaitView(true).userAgent(UserAgentType.AppStore).start();
            if (activity instanceof LoginActivity || activity instanceof SplashActivity
                    || activity instanceof McLaunchActivity) {
                activity.finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Around("execution(* com.drarezo.appbrand.AppBrandContentProvider.startWebActivity(..))")
    public void startAppBrandWebActivity(ProceedingJoinPoint proceedingJoinPoint) {
        // The original startWebActivity never runs; args[0] is the calling context and args[1] an
        // optional bundle of extras.
        Context context = (Context) proceedingJoinPoint.getArgs()[0];
        // An implicit intent whose action is the package name plus ".CcsModuleWebActivity", so it
        // resolves only if the manifest declares that action.
        Intent intent = new Intent(context.getPackageName() + ".CcsModuleWebActivity");
        Bundle bundle = proceedingJoinPoint.getArgs()[1] != null ? (Bundle) proceedingJoinPoint.getArgs()[1] : null;
        if (bundle == null) {
            // Bundle.EMPTY keeps putExtras from receiving null when no extras were passed.
            bundle = Bundle.EMPTY;
        }
        intent.putExtras(bundle);
        Activity activity = ActivityTracker.getTopActivity();
        if (activity == null) {
            // With no tracked foreground activity the start goes through the given context, which
            // needs FLAG_ACTIVITY_NEW_TASK when it is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @After("execution(* com.drarezo.activity.CcsModuleWebActivity.onCreate(..))")
    public void initScannerOnCreate(JoinPoint joinPoint) {
        CcsModuleWebActivity activity = (CcsModuleWebActivity) joinPoint.getTarget();
        // The scanner is set up only when Build.BRAND is exactly "AUTOID", after the activity's
        // own onCreate has finished.
        if (TextUtils.equals("AUTOID", Build.BRAND)) {
            activity.initScanner();
        }
    }

    @Before("execution(* com.drarezo.activity.CcsModuleWebActivity.onDestroy(..))")
    public void releaseScannerOnDestroy(JoinPoint joinPoint) {
        CcsModuleWebActivity activity = (CcsModuleWebActivity) joinPoint.getTarget();
        if (TextUtils.equals("AUTOID", Build.BRAND)) {
            // Runs before the activity's onDestroy; the field is cleared after unregistering so a
            // second pass does not unregister the same receiver again, which would throw
            // IllegalArgumentException.
            if (activity.scanReceiver != null) {
                activity.unregisterReceiver(activity.scanReceiver);
                activity.scanReceiver = null;
            }
        }
    }

    @After("execution(* com.branoro.activity.ModuleWebActivity.onCreate(..))")
    public void initModuleWebScanner(JoinPoint joinPoint) {
        ModuleWebActivity activity = (ModuleWebActivity) joinPoint.getTarget();
        // Same brand check and order as the CcsModuleWebActivity hook, applied to
        // ModuleWebActivity.
        if (TextUtils.equals("AUTOID", Build.BRAND)) {
            activity.initScanner();
        }
    }

    @Before("execution(* com.branoro.activity.ModuleWebActivity.onDestroy(..))")
    public void releaseModuleWebScanner(JoinPoint joinPoint) {
        ModuleWebActivity activity = (ModuleWebActivity) joinPoint.getTarget();
        if (TextUtils.equals("AUTOID", Build.BRAND)) {
            // Same null check and clearing as for CcsModuleWebActivity, so the receiver is
            // unregistered at most once.
            if (activity.scanReceiver != null) {
                activity.unregisterReceiver(activity.scanReceiver);
                activity.scanReceiver = null;
            }
        }
    }

    /**
     * 组件增量下载成功上传结果统计
     */
    @After(value = "execution(* com.branoro.map.sdk.bean.ModuleUpdateEvent.incDownloadSuccess(..))")
    public void reportIncDownloadSuccess(JoinPoint joinPoint) {
        UpdateLog updateLog = (UpdateLog) joinPoint.getArgs()[0];
        // Duration of the incremental update, e.g. start 1 000 and end 4 500 gives a cost of 3 500
        // ms, which is reported.
        long cost = updateLog.updateEndMillis - updateLog.updateStartMillis;
        if (cost > MAX_COST_MILLIS) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("trace_time", System.currentTimeMillis());
            obj.put("patch_size", updateLog.patchSize);
            obj.put("size", updateLog.size);
            obj.put("cost", cost);
            obj.put("version", updateLog.version);
            obj.put("oldVersion", updateLog.oldVersion);
            obj.put("moduleName", updateLog.moduleName);
            obj.put("identifier", updateLog.identifier);
            obj.put("platform", "android");
            obj.put("uid", getCurrentUid());
            obj.put("appVersion", "5.4.0.250410001");
            EventTracker.trackEvent("cmap_add_update_success", obj);
            MLog.d("组件更新-增量下载成功埋点:" + obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 组件增量下载失败上传结果统计
     */
    @After(value = "execution(* com.branoro.map.sdk.bean.ModuleUpdateEvent.incDownloadFail(..))")
    @McAspect
    public void reportIncDownloadFail(JoinPoint joinPoint) {
        // Unlike the success and full-download reporters there is no duration filter here; every
        // failure is sent with its detail text.
        UpdateLog updateLog = (UpdateLog) joinPoint.getArgs()[0];
        JSONObject obj = new JSONObject();
        try {
            obj.put("trace_time", System.currentTimeMillis());
            obj.put("version", updateLog.version);
            obj.put("oldVersion", updateLog.oldVersion);
            obj.put("moduleName", updateLog.moduleName);
            obj.put("identifier", updateLog.identifier);
            obj.put("platform", "android");
            obj.put("detail", updateLog.detail);
            obj.put("uid", getCurrentUid());
            obj.put("appVersion", "5.4.0.250410001");
            EventTracker.trackEvent("cmap_all_download_reason", obj);
            MLog.d("组件更新-增量下载失败埋点:" + obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 组件全量下载结果统计
     */
    @After(value = "execution(* com.branoro.map.sdk.bean.ModuleUpdateEvent.fullDownloadResult(..))")
    public void reportFullDownloadResult(JoinPoint joinPoint) {
        UpdateLog updateLog = (UpdateLog) joinPoint.getArgs()[0];
        // Same 90 000 ms filter as the incremental reporter; the result code and detail are
        // included so both successes and failures can be told apart.
        long cost = updateLog.updateEndMillis - updateLog.updateStartMillis;
        if (cost > MAX_COST_MILLIS) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("trace_time", System.currentTimeMillis());
            obj.put("size", updateLog.size);
            obj.put("cost", cost);
            obj.put("version", updateLog.version);
            obj.put("oldVersion", updateLog.oldVersion);
            obj.put("moduleName", updateLog.moduleName);
            obj.put("identifier", updateLog.identifier);
            obj.put("code", updateLog.code);
            obj.put("detail", updateLog.detail);
            obj.put("platform", "android");
            obj.put("uid", getCurrentUid());
            obj.put("appVersion", "5.4.0.250410001");
            EventTracker.trackEvent("cmap_all_download_result", obj);
            MLog.d("组件更新-全量下载结果埋点:" + obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重写消息通知的跳转的action，直接跳转到splsh页
     */
    @Around("execution(* com.drarezo.notification.V5NotificationHelper.getAction(..))")
    public String getNotificationAction(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // The original getAction is replaced, so every notification built with it opens the
        // package's ".SplashActivity" action.
        return ConnectApplication.getInstance().getPackageName() + ".SplashActivity";
    }

    @Around("execution(* com.drarezo.base.swipebackhelper.SwipeBackActivity.isSupportSwipeBack(..))")
    public boolean skipSwipeBack(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // Swipe-back is turned off for every SwipeBackActivity, since the original
        // isSupportSwipeBack never runs.
        return false;
    }

    /**
     * 获取当前用户 uid，获取失败时返回 "NULL"
     */
    private String getCurrentUid() {
        // Falls back to the literal text "NULL" when MucSdk.uid() throws, e.g. before any user is
        // logged in; the exception itself is discarded.
        String uid = "NULL";
        try {
            uid = MucSdk.uid();
        } catch (Exception e) {
        }
        return uid;
    }

    @Before("execution(* com.drarezo.start.fragment.SplashFragment.autoLogin(..))")
    public void startAutoLoginTimer() {
        // Cleared before auto-login starts so a result from an earlier attempt cannot hide this
        // timeout.
        autoLoginFlag = false;
        // The timer fires on RxJava's computation scheduler, so the dialog is posted to the UI
        // thread; errors from the timer are ignored.
        Observable.timer(5, TimeUnit.SECONDS).subscribe(aLong -> {
            if (!autoLoginFlag) {
                Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                // On the splash screen the timeout shows a dialog; on any other screen a short
                // toast with the same text is shown.
                if (activity instanceof SplashActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                                    .setMessage(com.branoro.connect.R.string.p_start_launch_login_error)
                                    .setPositiveButton(com.branoro.wrap.R.string.ok, null)
                                    .create())
                                    .show(((SplashActivity) activity).getSupportFragmentManager());
                        }
                    });
                } else {
                    ToastUtils.showShort(activity, ConnectApplication.getInstance().getString(com.branoro.connect.R.string.p_start_launch_login_error));
                }
            }
        }, throwable -> {
        });
    }

    @Around(value = "execution(* com.branoro.ConnectApplication.cancelNotificationAll(..))")
    public void cancelAllNotifications(ProceedingJoinPoint joinPoint) throws Throwable {
        // Replaces cancelNotificationAll, clearing every notification through the helper instead
        // of the original body.
        V5NotificationHelper.Companion.getInstance(CommonApplication.getAppContext()).cancelAll();
    }

    @After(value = "execution(* com.branoro.ConnectApplication.logout(..))")
    public void onLogout(JoinPoint x) {
        // Runs after logout completes: push registration is removed and cached identifiers are
        // cleared so the next user starts without them.
        PushUtil.unregister(ConnectApplication.getInstance());
        IdentifierCache.INSTANCE.clearIds();
    }

    @Around("execution(* com.branoro.ConnectApplication.initBioassay(..))")
    public void initBioassay(ProceedingJoinPoint joinPoint) {
        // The original initBioassay never runs; only this LegacyStubs call is made.
        LegacyStubs.lookup("");
    }

    @Around(value = "execution(*  com.branoro.ConnectApplication.matchBinder(..))")
    public IBinder createOutCssBinder(ProceedingJoinPoint joinPoint) {
        IBinder binder = null;
        // args[0] is the requested interface name; only IOutCssAidlInterface gets a binder, every
        // other name gets null.
        String name = (String) joinPoint.getArgs()[0];
        if (name.equals(IOutCssAidlInterface.class.getName())) {
            return new OutCssAidImpl();
        }
        return binder;
    }

    /*
        进入后台切面逻辑
     */
    @Around(value = "execution(*  com.branoro.ConnectApplication.appBackground(..))")
    public void onAppBackground(ProceedingJoinPoint joinPoint) {
        // The original appBackground body is replaced by posting an AidlAppBackGroundEvent to the
        // default EventBus.
        EventBus.getDefault().post(new AidlAppBackGroundEvent());
    }

    @After("execution(* com.drarezo.filedownloader.MideaFileDownloader.init(..))")
    public void configureFileDownloader(JoinPoint joinPoint) {
        // Needs at least three arguments, of which args[0] is a Context and args[1] an
        // OkHttpClient.Builder; with fewer arguments the downloader is left as the original init
        // set it up.
        if (joinPoint.getArgs().length >= 3) {
            Context context = (Context) joinPoint.getArgs()[0];
            OkHttpClient.Builder builder = (OkHttpClient.Builder) joinPoint.getArgs()[1];
            // Downloads are limited to HTTP/1.1, and the builder retries on connection failure.
            List<Protocol> protocols = Collections.singletonList(Protocol.HTTP_1_1);
            builder.protocols(protocols);
            builder.retryOnConnectionFailure(true);
            // 使用传入的 HTTP client 配置下载器，并固定返回 1
            FileDownloader.setupOnApplicationOnCreate((Application) context.getApplicationContext()).connectionCreator(new DownloadClientConfig(builder)).connectionCountAdapter(new FileDownloadHelper.ConnectionCountAdapter() {

                @Override
                public int determineConnectionCount(int code, String srcHostName, String dstHostName, long pktLossRate) {
                    // Every download uses a single connection regardless of host or packet-loss
                    // rate.
                    return 1;
                }
            }).commit();
        }
    }

    @Around("execution(* com.drarezo.start.activity.LoginActivity.initStatusBar(..))")
    public void initLoginStatusBar(ProceedingJoinPoint joinPoint) {
        LoginActivity activity = (LoginActivity) joinPoint.getTarget();
        // Replaces the activity's own initStatusBar; setup must come before the mode is applied.
        StatusBarHelper.setupStatusBar(activity);
        StatusBarHelper.applyStatusBarMode(activity);
    }

    /**
     * 登录后拉取组件列表：只有一个组件时直接打开，否则进入主页或继续原有流程
     */
    public void loadModulesAfterLogin(final boolean isAutoLogin, ProceedingJoinPoint joinPoint) {
        // Central post-login step, reached through startLoginFlow from splash auto-login, manual
        // login and push launch. Because the fetch is asynchronous, any joinPoint.proceed() here
        // runs later, after the advice method has returned, and the caller of the intercepted
        // method sees it as finished already.
        StartupDialogManager.Companion.setCanShow(false);
        // Only a manual login stores "1" under LOGIN_TAG_KEY; the auto-login branch only logs,
        // leaving any earlier value in place.
        if (!isAutoLogin) {
            ConfigBean.getInstance().config(LOGIN_TAG_KEY, "1");
            MLog.i("-----------------------LOGIN_TAG setLoginTag=1");
        } else MLog.i("-----------------------LOGIN_TAG setLoginTag=0");
        MamSdk.restClient().getWidgets().subscribeOn(Schedulers.io())
                .map(new Function<Result<GetWidgets>, List<ModuleInfo>>() {
                    @Override
                    public List<ModuleInfo> apply(Result<GetWidgets> getWidgetsResult) throws Exception {
                        MLog.i("apply start " + System.currentTimeMillis());
                        List<ModuleInfo> resultList = new ArrayList<>();
                        // On a failed or empty response the map returns an empty list and the
                        // local tables are left untouched; deprecateAll only runs once valid data
                        // is in hand.
                        if (getWidgetsResult.isSuccess() && getWidgetsResult.getData() != null) {
                            List<CategoryInfo> categories = getWidgetsResult.getData().getCategories();
                            ModuleDao moduleDao = ModuleDao.getInstance(ConnectApplication.getInstance());
                            //更新前，先把已经卸载的组建给删除
                            moduleDao.deprecateAll();
                            if (categories != null && !categories.isEmpty()) {
                                for (CategoryInfo category : categories) {
                                    CategoryDao.getInstance(ConnectApplication.getInstance()).createOrUpdate(category);//顺带更新一下category表
                                    for (ModuleInfo module : category.getModules()) {
                                        // Hidden modules are still written to the database below
                                        // but are left out of the list that decides what to open,
                                        // so two modules of which one is hidden count as one.
                                        if (!module.isHidden()) {
                                            resultList.add(module);
                                        }
                                        module.cardSerial();
                                        module.setCategoryName(category.getName());
                                        moduleDao.insertOrUpdate(module);//更新数据库
                                    }
                                }
                                // Publishes the number of visible modules; it is not updated when
                                // the category list is null or empty.
                                ModuleEventHub.getInstance().setValue(resultList.size());
                            }
                        }
                        MLog.i("apply end " + System.currentTimeMillis());
                        return resultList;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(List<ModuleInfo> list) throws Exception {
                        // Re-enables the startup dialog that was blocked at the start of this
                        // method, on both the success and the error path.
                        StartupDialogManager.Companion.setCanShow(true);
                        // Exactly one visible module skips the main screen and opens that module
                        // directly.
                        if (list.size() == 1) {
                            if (ModuleHelper.isChooserEnabled()) {
                                Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                                ModuleInfo moduleInfo = list.get(0);
                                ModuleHelper.showChooser(activity, moduleInfo, false, (dialog, which) -> {
                                    // Each choice pairs a geo subtype (first) with a module
                                    // identifier (second); the chosen subtype becomes the location
                                    // environment before the module is opened with the chosen
                                    // identifier.
                                    Pair<String, String>[] pairs = ModuleHelper.getChoices(moduleInfo);
                                    String targetIndentifier = pairs[which].second;
                                    String targetGeoSubType = pairs[which].first;
                                    LocationTracker.Companion.setEnvironment(targetGeoSubType);
                                    dispatchLaunchModule(ConnectAspect.this, list.get(0), targetIndentifier);
                                });
                            } else {
                                // An empty identifier lets launchModule use the module's own
                                // identifier when the location state is not ready.
                                dispatchLaunchModule(ConnectAspect.this, list.get(0), "");
                            }
                        } else {
                            try {
                                if (isAutoLogin) {
                                    // Zero or several visible modules: auto-login goes to
                                    // MainActivity, with a ban toast first when none are visible,
                                    // while manual login lets the original goTo run.
                                    if (list.size() == 0) {
                                        ToastUtils.showShort(ConnectApplication.getInstance(), ConnectApplication.getInstance().getString(com.branoro.connect.R.string.module_is_ban));
                                    }
                                    Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                                    MainActivity.intent(activity).setFromType(MainFromType.SPLASH).start();
                                    if (activity instanceof LoginActivity || activity instanceof SplashActivity
                                            || activity instanceof McLaunchActivity) {
                                        activity.finish();
                                    }
                                } else {
                                    //否则只需要调用正常的登陆流程就行，不需要做特殊处理
                                    joinPoint.proceed();
                                }
                            } catch (Throwable throwable) {
                                MLog.e(throwable.getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network or parsing failure takes the same paths as the many-modules
                        // case, without the ban toast.
                        StartupDialogManager.Companion.setCanShow(true);
                        MLog.e(throwable.getMessage());
                        try {
                            if (isAutoLogin) {
                                Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                                MainActivity.intent(activity).setFromType(MainFromType.SPLASH).start();
                                if (activity instanceof LoginActivity || activity instanceof SplashActivity
                                        || activity instanceof McLaunchActivity) {
                                    activity.finish();
                                }
                            } else {
                                //否则只需要调用正常的登陆流程就行， 不需要做特殊处理
                                joinPoint.proceed();
                            }
                        } catch (Throwable t) {
                            MLog.e(t.getMessage());
                        }
                    }
                });

    }

    @Around("execution(* com.drarezo.start.fragment.LoginFragment.goTo(..))")
    public void onGoToLogin(ProceedingJoinPoint joinPoint) {
        // Manual login; the login analytics event below is recorded immediately, before the module
        // list has arrived.
        startLoginFlow(this, false, joinPoint);
        //统计登录
        RangersAppLogUtil.dataFinderLogin(MucSdk.getInstance().getLoginInfo(), RangersAppLogUtil.NORMAL_LOGIN);
    }

    @Around("execution(* com.drarezo.start.activity.McLaunchActivity.fromPush(..))")
    public boolean onFromPush(ProceedingJoinPoint joinPoint) throws Throwable {
        // Push launch takes the auto-login path, and the original fromPush never runs; the caller
        // always receives true.
        startLoginFlow(this, true, joinPoint);
        //统计登录
        RangersAppLogUtil.dataFinderLogin(MucSdk.getInstance().getLoginInfo(), RangersAppLogUtil.AUTO_LOGIN);
        return true;
    }

    /**
     * Empty around advice: releaseModuleBean is suppressed entirely, so the module bean is never
     * released through it.
     */
    @Around(value = "execution(* com.branoro.map.sdk.MapSDK.releaseModuleBean(..))")
    public void skipReleaseModuleBean(ProceedingJoinPoint joinPoint) {
    }

    /**
     * Empty around advice: SplashFragment never navigates to MainActivity by itself;
     * loadModulesAfterLogin decides where to go instead.
     */
    @Around("execution(* com.drarezo.start.fragment.SplashFragment.gotoMainActivity(..))")
    public void skipGotoMain(ProceedingJoinPoint joinPoint) {
    }

    /**
     * Static accessors that take the aspect explicitly so callers outside the instance, such as
     * the lambda in loadModulesAfterLogin, can reach its members.
     */
    public static boolean isAutoLoginFlag(ConnectAspect aspect) {
        return aspect.autoLoginFlag;
    }

    public static void dispatchLaunchModule(ConnectAspect aspect, ModuleInfo moduleInfo, String identifier) {
        aspect.launchModule(moduleInfo, identifier);
    }

    public static void setAutoLoginFlag(ConnectAspect aspect, boolean flag) {
        aspect.autoLoginFlag = flag;
    }

    public static void startLoginFlow(ConnectAspect aspect, final boolean isAutoLogin, ProceedingJoinPoint joinPoint) {
        aspect.loadModulesAfterLogin(isAutoLogin, joinPoint);
    }

    /**
     * 切面编程，上传用户定位结果信息
     */
    @Around("execution(* com.drarezo.aop.track.TrackReceiver.defaultTrackCommit(..))")
    public void saveTrackingData(ProceedingJoinPoint joinPoint) {
        // Builds one LocationInfo per track commit and buffers it. args[1] is the location and
        // args[2] the text stored as attribute1. Every field starts at an empty string or zero
        // with status "0", so a null location still yields a record with empty coordinates. Any
        // exception, e.g. no current user for the employee number, is logged and nothing is
        // buffered.
        MLog.i("saveTrackingData start");
        if (joinPoint == null || joinPoint.getTarget() == null) {
            return;
        }
        try {
            String engineerCode = MucSdk.curUserInfo().getEmployeeNumber();
            ILocation location = (ILocation) joinPoint.getArgs()[1];
            String status = "" + 0;
            String attribute2 = "";

            String longitude = "";
            String latitude = "";
            double altitude = 0d, verticalAccuracyMeters = 0d, speed = 0d, course = 0d;
            String country = "";
            String adCode = "";
            String address = "";
            String province = "";
            String cityCode = "";
            String city = "";
            String district = "";
            String road = "";
            String street = "";
            String streetNum = "";
            String floor = "";
            String errorInfo = "";
            String locationDetail = "";
            String poiName = "";
            String description = "";
            String locationType = "";
            String conScenario = "";
            String provider = "";
            String extraInfo = "";
            long elapsedRealtimeNanos = 0;
            double accuracy = 0;
            String coordType = "";

            if (location != null) {
                // Error code 0 means a successful fix; any other code keeps the coordinates empty
                // and stores the code as status, e.g. code 4 gives status "4", with the error text
                // in attribute2.
                if (location.getErrorCode() == 0) {
                    longitude = location.getLongitude() + "";
                    latitude = location.getLatitude() + "";
                    altitude = location.getLocation().getAltitude();
                    // getVerticalAccuracyMeters exists only from API 26, so older devices report
                    // 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        verticalAccuracyMeters = location.getLocation().getVerticalAccuracyMeters();
                    }
                    speed = location.getLocation().getSpeed();
                    course = location.getLocation().getBearing();
                    country = location.getCountry();
                    adCode = location.getAdCode();
                    address = location.getAddress();
                    province = location.getProvince();
                    cityCode = location.getCityCode();
                    city = location.getCity();
                    district = location.getDistrict();
                    road = location.getRoad();
                    street = location.getStreet();
                    errorInfo = location.getErrorInfo();
                    locationDetail = location.getLocationDetail();
                    locationType = location.getLocationType() + "";
                    // The POI, street number, floor, extras, accuracy and coordinate type come
                    // only from AMapLocation; a plain Location leaves them at their defaults.
                    if (location.getLocation() instanceof AMapLocation) {
                        poiName = ((AMapLocation) location.getLocation()).getPoiName();
                        streetNum = ((AMapLocation) location.getLocation()).getStreetNum();
                        floor = ((AMapLocation) location.getLocation()).getFloor();
                        description = ((AMapLocation) location.getLocation()).getDescription();
                        conScenario = ((AMapLocation) location.getLocation()).getConScenario() + "";
                        provider = ((AMapLocation) location.getLocation()).getProvider();
                        Bundle bundle = ((AMapLocation) location.getLocation()).getExtras();
                        if (bundle != null) {
                            // The extras Bundle is copied into a map so Gson can serialise it as
                            // one JSON string.
                            Map<String, Object> map = new HashMap<>();
                            Set<String> keys = bundle.keySet();
                            for (String key : keys) {
                                map.put(key, bundle.get(key));
                            }
                            Gson gson = new Gson();
                            extraInfo = gson.toJson(map);
                        }
                        elapsedRealtimeNanos = ((AMapLocation) location.getLocation()).getElapsedRealtimeNanos();
                        accuracy = ((AMapLocation) location.getLocation()).getAccuracy();
                        coordType = ((AMapLocation) location.getLocation()).getCoordType();
                    }
                } else {
                    status = location.getErrorCode() + "";
                    attribute2 = location.getErrorInfo();
                }
            }

            NotificationManagerCompat manager = NotificationManagerCompat.from(ConnectApplication.getInstance());
            boolean isOpen = manager.areNotificationsEnabled();
            // Stores whether notifications are enabled as the literal "是" or "否".
            String notification = isOpen ? "是" : "否";

            String mEngineerTel = MucSdk.uid();
            String mCollectTime = System.currentTimeMillis() + "";

            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setEngineerCode(engineerCode);
            locationInfo.setEngineerTel(mEngineerTel);
            locationInfo.setLongitude(longitude);
            locationInfo.setLatitude(latitude);
            locationInfo.setStatus(status);
            locationInfo.setAttribute1((String) joinPoint.getArgs()[2]);
            locationInfo.setAttribute2(attribute2);
            // The timestamp is built as a string and parsed straight back to a long.
            locationInfo.setCollectTime(Long.parseLong(mCollectTime));
            locationInfo.setNotification(notification);
            locationInfo.setWifi(BackgroundMusicService.Companion.getWifiInfo());
            locationInfo.setOs("adnroid");
            locationInfo.setPhoneModel(BackgroundMusicService.Companion.getPhoneModel());
            locationInfo.setOsVersion(MamSdk.appVersion().getVersion());
            locationInfo.setAltitude(altitude);
            locationInfo.setVerticalAccuracyMeters(verticalAccuracyMeters);
            locationInfo.setSpeed(speed);
            locationInfo.setCourse(course);
            locationInfo.setOffset(0);
            locationInfo.setCountry(country);
            locationInfo.setAdCode(adCode);
            locationInfo.setAddress(address);
            locationInfo.setProvince(province);
            locationInfo.setCityCode(cityCode);
            locationInfo.setCity(city);
            locationInfo.setDistrict(district);
            locationInfo.setRoad(road);
            locationInfo.setPoiId("");
            locationInfo.setPoiName(poiName);
            locationInfo.setStreet(street);
            locationInfo.setStreetNum(streetNum);
            locationInfo.setFloor(floor);
            locationInfo.setErrorInfo(errorInfo);
            locationInfo.setLocationDetail(locationDetail);
            locationInfo.setDescription(description);
            locationInfo.setLocationType(locationType);
            locationInfo.setConScenario(conScenario);
            locationInfo.setProvider(provider);
            locationInfo.setExtraInfo(extraInfo);
            locationInfo.setFixLastLocation(0);
            locationInfo.setElapsedRealtimeNanos(elapsedRealtimeNanos);
            locationInfo.setAccuracy(accuracy);
            locationInfo.setMUrl("");
            locationInfo.setMPhone("");
            locationInfo.setPostalCode("");
            locationInfo.setCoordinateType(coordType);

            // Buffers the record; when shouldUploadNow reports true the whole cached list is
            // uploaded, otherwise this record is only logged as JSON.
            LocationCollector.INSTANCE.addLocationData(locationInfo, false);
            if (LocationCollector.INSTANCE.shouldUploadNow()) {
                LocationTracker.Companion.uploadLocations(LocationCollector.INSTANCE.getCachedLocations());
            } else {
                MLog.i("locationInfo=" + new Gson().toJson(locationInfo));
            }
        } catch (Exception e) {
            MLog.e("saveTrackingData end error=" + e);
        }
    }

    @After(value = "execution(* com.drarezo.contacts.activity.V5VCardActivity.refreshVCardExtInfo(..))")
    public void refreshVCardInfo(JoinPoint joinPoint) {
        try {
            V5VCardActivity activity = (V5VCardActivity) joinPoint.getTarget();
            View headDutyChangeWarn = activity.findViewById(com.branoro.out.css.R.id.signature);
            // INVISIBLE keeps the signature view's space in the layout, unlike GONE used for the
            // gender icon below.
            headDutyChangeWarn.setVisibility(View.INVISIBLE);

            TextView tvName = activity.findViewById(com.branoro.out.css.R.id.tv_name);
            tvName.setText(MapSDK.getCurrentUser().getName());
            String gender = MapSDK.getCurrentUser().getSex();
            AppCompatImageView appCompatImageView = activity.findViewById(com.branoro.out.css.R.id.iv_gender);
            // The gender icon appears only for the exact values "男" and "女"; any other value,
            // including null, hides it.
            if (TextUtils.equals("男", gender)) {
                appCompatImageView.setImageResource(com.branoro.connect.R.drawable.p_contacts_vcard_gender_male);
                appCompatImageView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("女", gender)) {
                appCompatImageView.setImageResource(com.branoro.connect.R.drawable.p_contacts_vcard_gender_female);
                appCompatImageView.setVisibility(View.VISIBLE);
            } else {
                appCompatImageView.setVisibility(View.GONE);
            }

            // The avatar URL is stored in ConfigBean under "sys_avatar" followed by the user's
            // uid; when nothing is stored, the existing image stays as it is.
            String cur_avatar = ConfigBean.getInstance().get("sys_avatar" + MapSDK.getCurrentUser().getUid());
            if (!TextUtils.isEmpty(cur_avatar)) {
                ImageView imageView = activity.findViewById(com.branoro.out.css.R.id.iv_profile_picture);
                GlideUtil.loadHeadFromUrl(imageView, cur_avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    点击我的页面更改密码跳到忘记密码页
     */
    @After("execution(* com.drarezo.me.activity.SettingActivity.afterViews(..))")
    public void bindModifyPasswordClick(JoinPoint joinPoint) {
        SettingActivity activity = (SettingActivity) joinPoint.getTarget();
        // Runs after afterViews has bound the views, so this listener replaces any listener set
        // earlier on the modify-password entry and opens the web page without a title bar.
        activity.findViewById(com.branoro.connect.R.id.modify_password).setOnClickListener((v)->{
            WebHelper.intent(activity).from(From.WEB_NO_TITLE)
                    .url("https://apps.company.example/out_forgetpsw/index.html")
                    .shareRange(-100)
                    .start();
        });
    }

    public static void createInstance() {
        instance = new ConnectAspect();
    }

    /**
     * Throws NoAspectBoundException, with initError as its cause, when the static block could not
     * create the instance.
     */
    public static ConnectAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.CustomAspect", initError);
        } else {
            return instance;
        }
    }

    /**
     * Lets callers check for the instance without triggering the exception from getInstance.
     */
    public static boolean isInstanceBound() {
        return instance != null;
    }

}
