/*
 * Intercepts methods across the app with AspectJ advice to replace or extend login, launch,
 * notification, tracking, web-module and UI behaviour. Most @Around advice here never calls
 * proceed, so the intercepted method's own body is skipped and the advice stands in for it.
 * @Before and @After advice add steps around bodies that still run. After a login, an auto-login
 * or a push launch, appWidgetsCheck and getRoles each fetch data on an IO thread, report timing
 * and result codes through MopUtil, and then act on the main thread. The widget list decides
 * whether to open a single web module, start MainActivity, or resume the intercepted call, while
 * isAutoLoginReturn links beforeAutoLogin's five-second timer to nextAction.
 */
package com.drarezo.aop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.aidl.OutCssAidImpl;
import com.drarezo.aop.track.TrackReceiver;
import com.drarezo.base.AppManager;
import com.drarezo.base.BaseActivity;
import card.ui.StatusBarUtil;
import com.drarezo.bean.DataCache;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.dev.uikit.bean.DevFeedbackHepler;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.location.ILocation;
import com.drarezo.log.MLog;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.mam.MamSdk;
import com.drarezo.me.activity.SettingActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.notification.V5NotificationHelper;
import com.drarezo.role.RoleBean;
import com.drarezo.role.RoleClient;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.McLaunchActivity;
import com.drarezo.start.activity.SplashActivity;
import com.drarezo.start.fragment.LoginFragment;
import com.branoro.commonui.util.DeviceUtils;
import com.drarezo.util.PushUtil;
import com.drarezo.util.TimeUtil;
import com.drarezo.util.ToastUtils;
import com.drarezo.utils.MopUtil;
import com.branoro.ConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.common.sdk.util.URL;
import com.drarezo.util.URLParser;
import com.branoro.fragment.McDialogFragment;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.event.NotifyEnableEvent;
import com.branoro.events.AidlAppBackGroundEvent;
import com.branoro.facetrack.BioAssay;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.outcss.IOutCssAidlInterface;
import com.branoro.type.MainFromType;
import com.branoro.utils.RangersAppLogUtil;
import com.branoro.web.WebAidlManger;
import com.branoro.web.plugin.MideaMapPlugin;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.greenrobot.eventbus.EventBus;

@Aspect
public class CustomAspect {

    /**
     * Set to false by beforeAutoLogin and to true by nextAction. The timer started in
     * beforeAutoLogin reads it on another thread to decide whether auto-login answered within five
     * seconds.
     */
    private boolean isAutoLoginReturn = false;

    /**
     * Empty around advice: because proceed is never called, MainAspect.loginAction's own body
     * never runs.
     */
    @Around("execution(* com.drarezo.aop.MainAspect.loginAction(..))")
    public void loginAction(ProceedingJoinPoint joinPoint) throws Throwable {

    }

    /**
     * 保存埋点数据
     *
     * @param joinPoint
     */
    @Around("execution(* com.drarezo.aop.track.TrackReceiver.defaultTrackCommit(..))")
    public void waveToTrackCommit(ProceedingJoinPoint joinPoint) {
        // No proceed call, so this upload replaces TrackReceiver.defaultTrackCommit's body. A null
        // join point or target ends the advice before any work.
        MLog.d("saveTrackingData start");
        if(joinPoint == null || joinPoint.getTarget() == null) {
            return;
        }
        // Notification permission is checked on every commit. Only a disabled state posts an event
        // (with false), so subscribers hear nothing while notifications are on.
        boolean isEnabled = NotificationManagerCompat.from(ConnectApplication.getInstance().getBaseContext()).areNotificationsEnabled();
        if(!isEnabled){
            EventBus.getDefault().post(new NotifyEnableEvent(false));
        }
        // The cast target supplies newCall below, which builds the OkHttp call for the upload.
        TrackReceiver object = (TrackReceiver) joinPoint.getTarget();
        //保存位置信息
        try {
            // Without an employee number nothing is sent. The catch below also absorbs failures
            // from the user lookups, the argument cast or URL building, so this advice never
            // throws.
            String employeeCode = MucSdk.curUserInfo().getEmployeeNumber();
            if(TextUtils.isEmpty(employeeCode)){
                return;
            }
            // Argument index 1 of defaultTrackCommit must be the ILocation. Its coordinates are
            // appended as strings, so a longitude of 113.2 becomes "113.2".
            ILocation iLocation = (ILocation) joinPoint.getArgs()[1];
            String saveUrl = "https://track.example/mas/v5/app/restful/cssProIpmsUrl/api/mmp/saveengineerposition";
            URLParser urlParser = new URLParser(saveUrl);
            urlParser.updateParams("engineerCode1", employeeCode);
            // The mobile number falls back to an empty string when the user info or its mobile is
            // null, so a null never reaches the query.
            urlParser.updateParams("engineerTel1", MucSdk.curUserInfo()==null
                    || MucSdk.curUserInfo().getMobile()==null
                    ? "" : MucSdk.curUserInfo().getMobile());
            urlParser.updateParams("longitude", iLocation.getLongitude() + "");
            urlParser.updateParams("latitude", iLocation.getLatitude() + "");
            // The same access token is written under both parameter names.
            urlParser.updateParams("midea.sso.token", MucSdk.accessToken());
            urlParser.updateParams("ssoToken", MucSdk.accessToken());
            String url = urlParser.toStringWithOutEncode();
                String data = TimeUtil.formatDateToYMDHMS(System.currentTimeMillis());
                // enqueue sends the GET asynchronously, so the advice returns before any response
                // arrives. Results are only logged.
                object.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 只记录路径，查询参数中含有令牌
                        MLog.e("saveTrackingData url: " + call.request().url().encodedPath() + " error:" + e.getMessage() );
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        MLog.d("saveTrackingData: " + response.code());
                        // The body is closed even though it is unread, so OkHttp can release the
                        // connection.
                        response.body().close();
                    }
                });


        } catch (Exception e) {
            MLog.e("saveTrackingData end error="+e );
            MLog.e(e);
        }
    }

    /**
     * 跳转移动运维模块的webActivity
     * @param joinPoint
     */
    @Around("execution(* com.drarezo.appbrand.AppBrandContentProvider.startWebActivity(..))")
    public void startWebActivity(ProceedingJoinPoint joinPoint){

        // Argument 0 is the launching Context and argument 1 an optional Bundle. The implicit
        // action is the package name plus ".CcsModuleWebActivity", so the web screen must declare
        // that action to be resolved. The original method never runs.
        Context context = (Context) joinPoint.getArgs()[0];
            String path = context.getPackageName()+".CcsModuleWebActivity";
            Bundle bundle = joinPoint.getArgs()[1]==null?null:(Bundle) joinPoint.getArgs()[1];
            Intent intent = new Intent(path);
            // A null bundle is replaced by Bundle.EMPTY, so putExtras always gets a non-null
            // argument.
            intent.putExtras(bundle == null ? Bundle.EMPTY : bundle);
            // With no current activity, the start comes from a plain Context, which Android only
            // allows with FLAG_ACTIVITY_NEW_TASK. Otherwise the current activity starts it in its
            // own task.
            Activity activity = AppManager.getCurrentActivity();
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                activity.startActivity(intent);
            }

    }

    /**
     * 设置忘记密码
     * @param joinPoint
     */
    @After("execution(* com.drarezo.me.activity.SettingActivity.afterViews(..))")
    public void afterViews(JoinPoint joinPoint){
        // Runs after afterViews, so the view exists. The new listener replaces whatever afterViews
        // bound to modify_password and sends the tap to a title-less web page instead.
        final SettingActivity activity = (SettingActivity) joinPoint.getTarget();
        activity.findViewById(com.branoro.connect.R.id.modify_password).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                WebHelper.intent(activity).from(From.WEB_NO_TITLE).url("https://account.example/out_forgetpsw/index.html").shareRange(-100).start();
            }
        });

    }

    /**
     * web 扫码界面初始化扫码组件
     * @param joinPoint
     */
    @After("execution(* com.branoro.activity.ModuleWebActivity.onCreate(..))")
    public void waveToModuleWebActivityOnCreate(JoinPoint joinPoint){
        // Runs after onCreate. The scanner is set up only when Build.BRAND exactly matches the
        // brand string; other devices skip it.
        ModuleWebActivity module = (ModuleWebActivity) joinPoint.getTarget();
        if (TextUtils.equals("AUTOID",
                Build.BRAND)) {
            module.initScanner();
        }
    }

    /**
     * web 扫码界面销毁扫码组件
     * @param joinPoint
     */
    @Before("execution(* com.branoro.activity.ModuleWebActivity.onDestroy(..))")
    public void waveToModuleWebActivityOnDestroy(JoinPoint joinPoint){
        // Runs before onDestroy's own body. The receiver is nulled after unregistering so a
        // repeated call skips it, since Android throws when asked to unregister a receiver that is
        // not registered.
        ModuleWebActivity module = (ModuleWebActivity) joinPoint.getTarget();
        if (TextUtils.equals("AUTOID",
                Build.BRAND) &&
                module.scanReceiver != null) {
            module.unregisterReceiver(module.scanReceiver);
            module.scanReceiver = null;
        }
    }

    /**
     * 应用切到后台时发送事件
     * @param joinPoint
     */
    @Around("execution(*  com.branoro.ConnectApplication.appBackground(..))")
    public void backgroundEvent(ProceedingJoinPoint joinPoint){
        // Never proceeds, so ConnectApplication.appBackground's body is replaced by posting
        // AidlAppBackGroundEvent.
        EventBus.getDefault().post(new AidlAppBackGroundEvent());
    }

    /**
     * 自己页面隐藏个性签名，显示姓名、性别和头像
     * @param joinPoint
     */
    @After("execution(* com.drarezo.contacts.activity.V5VCardActivity.refreshVCardExtInfo(..))")
    public void weaveToVCardMySelf(JoinPoint joinPoint){
        // Any exception here is printed, such as a wrong target type, a missing view or a missing
        // current user. Steps already done stay applied.
        try {
            // Runs after refreshVCardExtInfo, so these values override what it set. The signature
            // is made INVISIBLE, which keeps its layout space.
            final V5VCardActivity activity = (V5VCardActivity) joinPoint.getTarget();
            activity.findViewById(com.branoro.out.css.R.id.signature).setVisibility(View.INVISIBLE);
            ((TextView) activity.findViewById(com.branoro.out.css.R.id.tv_name)).setText(MapSDK.getCurrentUser().getName());
            // The male and female strings choose the matching drawable. Any other value, including
            // null, hides the icon with GONE.
            String sex = MapSDK.getCurrentUser().getSex();
            AppCompatImageView genderView = activity.findViewById(com.branoro.out.css.R.id.iv_gender);
            if (TextUtils.equals("男", sex)) {
                genderView.setImageResource(com.branoro.connect.R.drawable.p_contacts_vcard_gender_male);
                genderView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("女", sex)) {
                genderView.setImageResource(com.branoro.connect.R.drawable.p_contacts_vcard_gender_female);
                genderView.setVisibility(View.VISIBLE);
            } else {
                genderView.setVisibility(View.GONE);
            }
            // The avatar URL is read from ConfigBean under "sys_avatar" plus the uid, so uid 42
            // gives the key "sys_avatar42". An empty or missing value leaves the current picture
            // in place.
            String url = ConfigBean.getInstance().get("sys_avatar" + MapSDK.getCurrentUser().getUid());
                if (!TextUtils.isEmpty(url)) {
                    ImageView profileImageView = activity.findViewById(com.branoro.out.css.R.id.iv_profile_picture);
                    GlideUtil.loadHeadFromUrl(profileImageView, url);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces mucSuccessAspect with push registration. The after advice on logout below undoes
     * it.
     */
    @Around("execution(* com.branoro.ConnectApplication.mucSuccessAspect(..))")
    public void mucSuccessAspect(ProceedingJoinPoint joinPoint){
        PushUtil.register(ConnectApplication.getInstance());
    }

    /**
     * Before each autoLogin, the flag is reset and a one-shot five-second timer starts. The timer
     * fires on RxJava's computation scheduler, not the UI thread, and shows the launch-login error
     * only if nextAction has not run by then.
     */
    @Before("execution(* com.drarezo.start.fragment.SplashFragment.autoLogin(..))")
    public void beforeAutoLogin() {
        isAutoLoginReturn = false;
        Observable.timer(5, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long timeL) throws Exception {
                        if (!isAutoLoginReturn) {
                            final Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                            // On SplashActivity the error becomes a dialog posted to the UI thread
                            // through runOnUiThread. Any other current activity gets a short toast
                            // instead.
                            if (activity instanceof SplashActivity) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                                                .setMessage(com.branoro.connect.R.string.p_start_launch_login_error)
                                                .setPositiveButton(com.branoro.wrap.R.string.ok, null)
                                                .create()).show(((SplashActivity) activity).getSupportFragmentManager());

                                    }
                                });
                            } else {
                                ToastUtils.showShort(activity, ConnectApplication.getInstance().getString(com.branoro.connect.R.string.p_start_launch_login_error));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Timer errors are ignored.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Marks auto-login as answered before anything else, so the pending timer stays silent.
     * Argument 0 says whether auto-login succeeded.
     */
    @Around("execution(* com.drarezo.start.fragment.SplashFragment.nextAction(..))")
    public void nextAction(ProceedingJoinPoint joinPoint) throws SQLException {
        isAutoLoginReturn = true;
        boolean next = (boolean) joinPoint.getArgs()[0];
        // Success fetches roles, checks widgets with isFromSplashActivity true (so this join point
        // is never proceeded) and logs an auto-login event. Failure shows a toast, opens
        // LoginActivity and finishes the current activity.
        if (next) {
            getRoles();
            appWidgetsCheck(true, joinPoint);
            RangersAppLogUtil.dataFinderLogin(MucSdk.getInstance().getLoginInfo(), RangersAppLogUtil.AUTO_LOGIN);
        } else {
            Activity activity = ConnectApplication.getInstance().getCurrentActivity();
            ToastUtils.showShort(activity, ConnectApplication.getInstance().getString(com.branoro.connect.R.string.p_main_login_failed));
            LoginActivity.intent(activity).start();
            activity.finish();
        }
    }

    /**
     * 登录后检查应用模块并获取角色
     */
    @Around("execution(* com.drarezo.start.fragment.LoginFragment.goTo(..))")
    public void devGotoMainActivity(ProceedingJoinPoint joinPoint) {

        // Passing false means the widget check later proceeds this goTo call unless it opens a
        // single module, and goTo's body does not run now. Roles and the login log start right
        // away, in parallel with the widget request.
        appWidgetsCheck(false, joinPoint);
        getRoles();
        RangersAppLogUtil.dataFinderLogin(MucSdk.getInstance().getLoginInfo(), RangersAppLogUtil.NORMAL_LOGIN);
    }

    /**
     * Fetches the module list, mirrors it into the local database, then routes the user.
     * isFromSplashActivity picks between navigating here and resuming joinPoint, and
     * beginTimeStamp goes into every MopUtil report for timing.
     */
    void appWidgetsCheck(final boolean isFromSplashActivity, final ProceedingJoinPoint joinPoint) {
        final long beginTimeStamp = System.currentTimeMillis();
        MamSdk.restClient().getWidgets()
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<GetWidgets>, List<ModuleInfo>>() {
                    @Override
                    public List<ModuleInfo> apply(Result<GetWidgets> result) throws Exception {
                        // Runs on the IO scheduler. Only visible modules go into the returned
                        // list, but every module, hidden or not, is stored.
                        MLog.i("apply start " + System.currentTimeMillis());
                        List<ModuleInfo> infos = new ArrayList<>();
                        if (result.isSuccess() && result.getData() != null) {
                            List<CategoryInfo> categoryInfos = result.getData().getCategories();
                            ModuleDao moduleDao = ModuleDao.getInstance(ConnectApplication.getInstance());
                            // All stored modules are marked deprecated first, and then each
                            // returned module is written again through insertOrUpdate.
                            moduleDao.deprecateAll();
                            if (categoryInfos != null && !categoryInfos.isEmpty()) {
                                List<ModuleInfo> allH5 = new ArrayList<>();
                                for (CategoryInfo info : categoryInfos) {
                                    CategoryDao.getInstance(ConnectApplication.getInstance()).createOrUpdate(info);
                                    for (ModuleInfo moduleInfo : info.getModules()) {
                                        if (!moduleInfo.isHidden()) {
                                            allH5.add(moduleInfo);
                                        }
                                        // Each module has cardSerial called and takes its
                                        // category's name before it is written.
                                        moduleInfo.cardSerial();
                                        moduleInfo.setCategoryName(info.getName());
                                        moduleDao.insertOrUpdate(moduleInfo);
                                    }
                                }

                                infos.addAll(allH5);
                                // The cached H5 count is the number of visible modules. It is
                                // updated only when at least one category came back.
                                DataCache.getInstance().setH5ModuleCount(infos.size());
                            }

                            // Success is reported with code 0. A failed result reports the
                            // server's code and message instead.
                            MopUtil.widgetListMonitor(DeviceUtils.getAndroidID(ConnectApplication.getInstance()),0, "errMsg",
                                    MucSdk.getInstance().getLoginInfo().getUserInfo().getUid(), beginTimeStamp);

                        }else{
                            MopUtil.widgetListMonitor(DeviceUtils.getAndroidID(ConnectApplication.getInstance()),result.getCode(), result.getMsg(),
                                    MucSdk.getInstance().getLoginInfo().getUserInfo().getUid(), beginTimeStamp);
                        }
                        MLog.i("apply end " + System.currentTimeMillis());
                        return infos;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(List<ModuleInfo> moduleInfos) throws Exception {
                        MLog.i("accept start " + System.currentTimeMillis());
                        // Three visible modules go to MainActivity or proceed. Exactly one opens
                        // directly through openModule and skips both. Zero, when coming from the
                        // splash, shows the module-ban toast first and then still opens
                        // MainActivity.
                        if (moduleInfos.size() == 1) {
                            openModule(moduleInfos.get(0));
                            MLog.i("accept end " + System.currentTimeMillis());
                        } else {
                            try {
                                if (isFromSplashActivity) {
                                    if (moduleInfos.size() == 0) {
                                        ToastUtils.showShort(ConnectApplication.getInstance(), ConnectApplication.getInstance().getString(com.branoro.connect.R.string.module_is_ban));
                                    }
                                    Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                                    MainActivity.intent(activity).setFromType(MainFromType.SPLASH).start();
                                    // Only login, splash and launch screens are finished, so
                                    // MainActivity replaces them on the back stack while other
                                    // screens stay.
                                    if (activity instanceof LoginActivity || activity instanceof SplashActivity || activity instanceof McLaunchActivity) {
                                        activity.finish();
                                    }
                                } else {
                                    // Resumes the intercepted goTo or fromPush on the main thread.
                                    // Its return value is discarded.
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
                        // Request failures are reported with the absolute error code for
                        // McHttpException, so -401 becomes 401. Any other error is reported as
                        // 1000.
                        if(throwable instanceof McHttpException){
                            McHttpException e = (McHttpException)throwable;
                            try {
                                    MopUtil.widgetListMonitor(DeviceUtils.getAndroidID(ConnectApplication.getInstance()),Math.abs(e.getErrorCode()), e.getMessage(),
                                            MucSdk.getInstance().getLoginInfo().getUserInfo().getUid(), beginTimeStamp);

                            }catch (Exception ex){}
                        }else{
                            MopUtil.widgetListMonitor(DeviceUtils.getAndroidID(ConnectApplication.getInstance()), 1000, throwable.getMessage(),
                                    MucSdk.getInstance().getLoginInfo().getUserInfo().getUid(), beginTimeStamp);
                        }
                        MLog.e(throwable.getMessage());
                        try {
                            // Falls back to the same navigation as a result with several modules,
                            // without the toast or the single-module check.
                            if (isFromSplashActivity) {
                                Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                                MainActivity.intent(activity).setFromType(MainFromType.SPLASH).start();
                                if (activity instanceof LoginActivity || activity instanceof SplashActivity || activity instanceof McLaunchActivity) {
                                    activity.finish();
                                }
                            } else {
                                    joinPoint.proceed();
                            }
                        } catch (Throwable t) {
                            MLog.e(t.getMessage());
                        }
                    }
                });
    }

    @Around("execution(*  com.branoro.ConnectApplication.matchBinder(..))")
    public IBinder aroundMatchBinder(ProceedingJoinPoint joinPoint) {
        // Argument 0 is the requested interface name. Only the out-css AIDL name gets an
        // OutCssAidImpl; any other name returns null, because the original matchBinder never runs.
        if (((String) joinPoint.getArgs()[0]).equals(IOutCssAidlInterface.class.getName())) {
            return new OutCssAidImpl();
        }
        return null;
    }

    @Around("execution(* com.branoro.ConnectApplication.initBioassay(..))")
    public void connectApplicationInitBioassay(ProceedingJoinPoint joinPoint) {
        // Replaces initBioassay's body with this direct initialization.
        BioAssay.initial("");
    }

    /**
     * 状态栏颜色
     *
     * @param joinPoint
     */
    @Around("execution(* com.drarezo.start.activity.LoginActivity.initStatusBar(..))")
    public void initStatusBar(ProceedingJoinPoint joinPoint) {
        // Replaces LoginActivity.initStatusBar. The bar is first made transparent over full-screen
        // content and then switched to light status-bar mode.
        LoginActivity loginActivity = (LoginActivity) joinPoint.getTarget();
        StatusBarUtil.transparentFullscreenStatusBar(loginActivity);
        StatusBarUtil.setStatusBarLightMode(loginActivity);
    }


    @After("execution(* com.branoro.ConnectApplication.logout(..))")
    public void clickLogout(JoinPoint joinPoint) {
        // Runs after logout completes, undoing the push registration made in mucSuccessAspect.
        PushUtil.unregister(ConnectApplication.getInstance());
    }

    /**
     * 开启定位
     *
     * @ param intervalSeconds 定位时间间隔
     * @ param param  必须为FragmentActivity
     */
    @Around("execution(* com.branoro.web.plugin.MideaMapPlugin.startLocation(..))")
    public void startLocation(final ProceedingJoinPoint joinPoint) throws Throwable {
        // Argument 0 is the interval as a Long and argument 1 must be a FragmentActivity. A wrong
        // type or a null interval throws and is swallowed here, so nothing starts, and the
        // original startLocation body never runs.
        try {

            final long interval = (Long) joinPoint.getArgs()[0];
            final FragmentActivity activity = (FragmentActivity) joinPoint.getArgs()[1];
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The permission request is made on the UI thread. RxPermissions emits
                        // true only when every requested permission is granted, and only then does
                        // location updating start with the given interval. Denial or an error does
                        // nothing.
                        new RxPermissions(activity).request(MideaMapPlugin.permissions).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean b) throws Exception {
                                if (b) {
                                    WebAidlManger.getInterface().getIMap().startUpdatingLocation(interval);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });


                    }
                });
        } catch (Exception e) {

        }
    }

    /**
     * Fetches role codes for "mam" on the IO thread and publishes them to MapSDK on the main
     * thread, reporting each outcome through MopUtil.roleMonitor.
     */
    private void getRoles() {
        final long beginTimeStamp = System.currentTimeMillis();
        new RoleClient().getRoleClient().getRoleData("mam")
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<List<RoleBean>>, List<String>>() {

                    @Override
                    public List<String> apply(Result<List<RoleBean>> rolesResult) throws Exception {
                        if (rolesResult.isSuccess()) {
                            MopUtil.roleMonitor(DeviceUtils.getAndroidID(ConnectApplication.getInstance()),0, "errMsg",
                                    MucSdk.getInstance().getLoginInfo().getUserInfo().getUid(), beginTimeStamp);
                            List<RoleBean> data = rolesResult.getData();
                            // A successful but null or empty list and a failed result both map to
                            // an empty list, so the main-thread step clears the tag.
                            if (data != null && data.size() > 0) {
                                List<String> roles = new ArrayList<String>();
                                for (RoleBean roleBean : data) {
                                    roles.add(roleBean.getCode());
                                }
                                return roles;
                            }
                        }else{
                            MopUtil.roleMonitor(DeviceUtils.getAndroidID(ConnectApplication.getInstance()),rolesResult.getCode(), rolesResult.getMsg(),
                                    MucSdk.getInstance().getLoginInfo().getUserInfo().getUid(), beginTimeStamp);
                        }
                        return new ArrayList<String>();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {

                    @Override
                    public void accept(List<String> data) throws Exception {
                        if (data != null && data.size() > 0) {
                            // The tag is the list's toString, so codes A and B give "[A, B]".
                            // Holding that role code also starts MainAspect.localtion.
                            MapSDK.setRolesTag(data.toString());
                            if (data.contains("NEW_CSS_SHGCS")) {
                                MainAspect.localtion();
                            }
                        } else {
                            MapSDK.setRolesTag("");
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Uses the same error-code scheme as appWidgetsCheck: the absolute
                        // McHttpException code, otherwise 1000.
                        if(throwable instanceof McHttpException){
                            McHttpException e = (McHttpException)throwable;
                            try {
                                    MopUtil.roleMonitor(DeviceUtils.getAndroidID(ConnectApplication.getInstance()),Math.abs(e.getErrorCode()), e.getMessage(),
                                            MucSdk.getInstance().getLoginInfo().getUserInfo().getUid(), beginTimeStamp);
                            }catch (Exception ex){}
                        }else{
                            MopUtil.roleMonitor(DeviceUtils.getAndroidID(ConnectApplication.getInstance()), 1000, throwable.getMessage(),
                                    MucSdk.getInstance().getLoginInfo().getUserInfo().getUid(), beginTimeStamp);
                        }
                        MLog.e(throwable.getMessage());
                    }
                });
    }

    @Around("execution(* com.branoro.ConnectApplication.cancelNotificationAll(..))")
    public void cancelNotificationAll(ProceedingJoinPoint joinPoint) throws Throwable {
        // Replaces cancelNotificationAll with cancelAll on the notification helper, which is
        // obtained with the app context.
        V5NotificationHelper.Companion.getInstance(ConnectApplication.getAppContext()).cancelAll();
    }

    @Around("execution(* com.drarezo.notification.V5NotificationHelper.getAction(..))")
    public String getAction(ProceedingJoinPoint joinPoint) throws Throwable {
        // Replaces getAction, so every notification action becomes the package name plus
        // ".SplashActivity", whatever the arguments are.
        return ConnectApplication.getInstance().getPackageName() + ".SplashActivity";
    }

    @Around("execution(* com.drarezo.start.activity.McLaunchActivity.fromPush(..))")
    public boolean fromPush(ProceedingJoinPoint joinPoint) throws Throwable {
        // Returns true at once while the widget check runs asynchronously. Because false is
        // passed, fromPush's own body runs only later through proceed, and its result is then
        // ignored.
        appWidgetsCheck(false, joinPoint);
        getRoles();
        RangersAppLogUtil.dataFinderLogin(MucSdk.getInstance().getLoginInfo(), RangersAppLogUtil.AUTO_LOGIN);
        return true;
    }

    @After("execution(* com.drarezo.scan.MideaScanCallback.onViewCreated(..))")
    public void onViewCreated(JoinPoint joinPoint) throws Throwable {
        // Runs after onViewCreated. Argument 1 is the created view, and flash_ll is looked up from
        // its root view, so it may lie outside that view's subtree.
        View view = (View) joinPoint.getArgs()[1];
        View container = view.getRootView().findViewById(com.branoro.wrap.R.id.flash_ll);
        container.setVisibility(View.VISIBLE);
    }

    @After("execution(* com.drarezo.start.fragment.LoginFragment.onViewCreated(..))")
    public void loginFragmentOnViewCreated(JoinPoint joinPoint) {
        LoginFragment loginFragment = (LoginFragment) joinPoint.getTarget();
        // After the fragment view exists, the logo view is bound to the feedback helper. The
        // fragment's activity must be a BaseActivity.
        AppCompatImageView cssOutLogo = loginFragment.getView().findViewById(com.branoro.connect.R.id.css_out_logo);
        DevFeedbackHepler.newInstance().bindListener((BaseActivity) loginFragment.getActivity(), cssOutLogo);

    }

    /**
     * Makes URL.WWW_PATH if needed, deletes any old copy of the file, then copies the asset
     * directory there. Returns true only when the copy threw nothing.
     */
    private boolean copyFile() {
        boolean isSucc = false;
        String filePath = URL.WWW_PATH + "/com.branoro.engineer.application.ms";
        File file = new File(URL.WWW_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File cacheManifestFile = new File(filePath);
        if (cacheManifestFile.exists()) {
            cacheManifestFile.delete();
        }

        try {
            FileCopeTool.copyAssetsDirToSDCard(ConnectApplication.getInstance(), "com.branoro.engineer.application.ms", URL.WWW_PATH);
            isSucc = true;
        } catch (Exception e) { }

        return isSucc;
    }

    /**
     * Opens one module in the web container by its identifier, with update checks and the waiting
     * view, then finishes a launch-type screen so back does not return to it. A null module does
     * nothing, and start errors are printed.
     */
    private void openModule(ModuleInfo info) {
        if (info != null) {
            try {
                Activity activity = ConnectApplication.getInstance().getCurrentActivity();
                WebHelper.intent(activity)
                        .identifier(info.getIdentifier())
                        .from(From.MAIN)
                        .updateCheck(true)
                        .checkAppUpdate(true)
                        .showWaitView(true)
                        .userAgent(UserAgentType.AppStore)
                        .start();
                if (activity instanceof LoginActivity || activity instanceof SplashActivity || activity instanceof McLaunchActivity) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty replacement: SplashFragment.gotoMainActivity does nothing, which leaves navigation
     * after auto-login to appWidgetsCheck.
     */
    @Around("execution(* com.drarezo.start.fragment.SplashFragment.gotoMainActivity(..))")
    public void gotoMainActivity(ProceedingJoinPoint joinPoint) {
        // Nothing to do
    }

    /**
     * Swipe-back is reported as unsupported for every SwipeBackActivity, whatever the subclass
     * would return.
     */
    @Around("execution(* com.drarezo.base.swipebackhelper.SwipeBackActivity.isSupportSwipeBack(..))")
    public boolean isSupportSwipeBack(ProceedingJoinPoint joinPoint) throws Throwable {
        return false;
    }

}
