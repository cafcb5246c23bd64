/*
 * Runs the splash screen and decides where the app goes next. After the view exists, showAd hands
 * a closure to the privacy aspect and then lets ConnectAspect update default modules. The ad body
 * either shows an image or web ad with a countdown and optional skip, or moves on at once. Moving
 * on goes through goTo, whose around advice runs goToBody. goToBody sends the user to the guide
 * page on a newer build, to a login screen if no login exists, or to auto-login. The auto-login
 * result flows into nextAction, which ConnectAspect handles. isClickSkip is shared by the skip tap
 * and the countdown end so that only one of them triggers goTo.
 */
package com.drarezo.start.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseFragment;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.log.MLog;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.rest.result.LocationInfo;
import com.drarezo.start.activity.GuidePageActivity;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.activity.LoginSelectActivity;
import com.drarezo.start.bean.PwCompat4Aspect;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.bean.UserAppAccess;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.glide.GlideApp;
import com.branoro.type.MainFromType;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import com.jakewharton.rxbinding2.view.RxView;
import app.aspect.ConnectAspect;
import app.aspect.PrivacyProtocolAspect;
import app.start.aspect.SplashGoToFourthClosure;
import app.start.aspect.SplashNextActionClosure;
import app.start.aspect.SplashShowAdClosure;
import app.bridge.LocationCollector;
import app.network.signal.LocationTracker;
import app.chat.util.WebUrlOpener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

@NBSInstrumented
public class SplashFragment extends BaseFragment {
    @BindView(R.id.ad_layout)
    public FrameLayout adLayout;
    @BindView(R.id.ad_iv)
    public AppCompatImageView adIV;
    @BindView(R.id.splash_info_layout)
    public RelativeLayout splashInfoLayout;
    @BindView(R.id.splash_copy_right)
    public TextView copyRightTV;
    @BindView(R.id.skip_tips)
    public TextView skip_tips;

    /**
     * Whichever comes first, the skip tap or the countdown's end, sets this to true. Both check
     * it, so the ad path calls goTo once.
     */
    public boolean isClickSkip = false;
    /**
     * Ad display time in seconds, filled from SplashAdBean in showAdBody. Zero means no ad is
     * shown.
     */
    public long duration = 0;

    /**
     * These static join-point parts are built once in the static initializer and handed to
     * Factory.makeJP. tjp_0 is for gotoMainActivity, tjp_1 for nextAction, tjp_2 for goTo and
     * tjp_3 for showAd.
     */
    public static JoinPoint.StaticPart ajc$tjp_0;
    public static JoinPoint.StaticPart ajc$tjp_1;
    public static JoinPoint.StaticPart ajc$tjp_2;
    public static JoinPoint.StaticPart ajc$tjp_3;

    static {
        ajc$preClinit();
    }

    /**
     * Records each of the four private methods' name, parameter types and parameter names. Advice
     * receiving the join points can then read them, for example isLogin and e for nextAction.
     */
    public static void ajc$preClinit() {
        Factory factory = new Factory("SplashFragment.java", SplashFragment.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "gotoMainActivity", "com.drarezo.start.fragment.SplashFragment", "", "", "", "void"), 149);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "nextAction", "com.drarezo.start.fragment.SplashFragment", "boolean:java.lang.Throwable", "isLogin:e", "", "void"), 157);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "goTo", "com.drarezo.start.fragment.SplashFragment", "", "", "", "void"), 162);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "showAd", "com.drarezo.start.fragment.SplashFragment", "", "", "", "void"), 196);
    }

    public static SplashFragment newInstance() {
        SplashFragment fragment = new SplashFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes the version identity into ConfigBean at creation, before any view or navigation
        // work reads config.
        ConfigBean.getInstance().config("sys_app_version_identify", "V5");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_splash, container, false);
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreateView so that all bound views exist before showAdBody
        // touches them.
        showAd();
    }


    @McAspect
    private void autoLogin() {
        // The timer starts before the login request is subscribed. The request itself is
        // subscribed on the io scheduler.
        ConnectAspect.getInstance().startAutoLoginTimer();
        MucSdk.getInstance().autoLogin().subscribeOn(Schedulers.io())
                .subscribe(new McObserver<Result<LoginInfo>>(getContext()) {
                    @Override
                    public void onFailed(Throwable e) {
                        // Failure passes the throwable and success passes null. Both outcomes go
                        // through nextAction, so the aspect sees every result.
                        nextAction(false, e);
                    }

                    @Override
                    public void onSuccess(Result<LoginInfo> integerResult) {
                        nextAction(true, null);
                        //登陆成功后回传一次定位数据
                        List<LocationInfo> locationInfoList = LocationCollector.INSTANCE.getCachedLocations();
                        if (locationInfoList.size() > 0) {
                            LocationTracker.Companion.uploadLocations(locationInfoList);
                            MLog.i("登陆成功上传一次持续定位数据");
                        }

                    }

                    @Override
                    public void report(Context context, Throwable e) {
                        // errors are not reported
                    }

                });
        // This runs right after subscribing, without waiting for the login result.
        gotoMainActivity();
    }

    /**
     * ConnectAspect's around advice never proceeds: the login flow opens the main screen.
     */
    private void gotoMainActivity() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        ConnectAspect.getInstance().skipGotoMain((ProceedingJoinPoint) joinPoint);
    }

    public static final void gotoMainActivity_aroundBody10(SplashFragment ajc$this, JoinPoint joinPoint) {
        SplashFragment fragment = ajc$this;
        // Opens the main screen with the SPLASH from-type, then finishes the host activity only
        // while the fragment is still attached.
        MainActivity.intent(fragment.getActivity()).setFromType(MainFromType.SPLASH).start();
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }

    @McAspect
    private void nextAction(boolean isLogin, Throwable e) {
        // isLogin is boxed with Conversions so that the join point's arguments carry both the flag
        // and the error.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, Conversions.booleanObject(isLogin), e);
        try {
            // The closure bundles the fragment, the boxed flag, the error and the join point for
            // the advice. A java.sql.SQLException from the advice is logged, not rethrown.
            ConnectAspect.getInstance().onSplashNextAction(new SplashNextActionClosure(new Object[]{this, Conversions.booleanObject(isLogin), e, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (java.sql.SQLException ex) {
            MLog.e(ex);
        }
    }

    public static final void nextAction_aroundBody8(SplashFragment ajc$this, boolean isLogin, Throwable e, JoinPoint joinPoint) {
        // the work is done by the aspect that intercepts this method
    }

    @PwCompat4Aspect.AutoLoginAspect
    private void goTo() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this);
        // goTo does no navigation itself. goToBody runs only through goTo_aroundBody6, when
        // PwCompat4Aspect's aroundAutoLogin proceeds with this closure.
        PwCompat4Aspect.getAspect().aroundAutoLogin(new SplashGoToFourthClosure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    public static final void goTo_aroundBody6(SplashFragment ajc$this, JoinPoint joinPoint) {
        ajc$this.goToBody();
    }

    private void goToBody() {
        // The guide page needs both the access flag and a stored version code below APP_BUILD. For
        // example, stored 10 with APP_BUILD 12 stores 12 and marks sys_after_install. On the next
        // launch 12 < 12 is false, so the guide is skipped.
        if (UserAppAccess.getLocalAccessBool(getContext(), R.bool.access_show_guide_page)
                && ConfigBean.getInstance().getInt("sys_version_code") < URL.APP_BUILD) {
            ConfigBean.getInstance().config("sys_version_code", Integer.valueOf(URL.APP_BUILD));
            ConfigBean.getInstance().config("sys_after_install", true);
            GuidePageActivity.intent(getActivity())
                    .withFrom("splash")
                    .start();
            getActivity().finish();
        } else if (!MucSdk.canLogin()) {//没登录过
            goToLogin();
        } else {//登录过
            MLog.i("autoLogin SplashFragment------------");
            autoLogin();
        }
    }


    private void loadAd(String adUrl) {
        // Type "1" loads an image into the ad view. Type "2" loads the URL into a WebView added to
        // the ad layout below the skip tips. Any other type loads nothing.
        if (TextUtils.equals(SplashAdBean.type(), "1")) {
            GlideApp.with(this)
                    .load(adUrl)
                    .into(adIV);
        } else if (TextUtils.equals(SplashAdBean.type(), "2")) {
            WebView webView = new WebView(CommonApplication.getAppContext());
            // JavaScript is enabled for the web ad only. The WebView uses the application context,
            // not the fragment's.
            webView.getSettings().setJavaScriptEnabled(true);
            adLayout.addView(webView, adLayout.indexOfChild(skip_tips));
            NBSWebLoadInstrument.loadUrl((View) webView, adUrl);
        }
    }

    /**
     * PrivacyProtocolAspect asks for the privacy consent first; ConnectAspect then updates the
     * default modules.
     */
    private void showAd() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this);
        try {
            // Any Throwable from the advice is wrapped in a RuntimeException, so it escapes
            // onViewCreated unchecked. preUpdateDefaultModule runs only after aroundShowAd
            // returns, with the same join point.
            PrivacyProtocolAspect.getInstance().aroundShowAd(new SplashShowAdClosure(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        try {
            ConnectAspect.getInstance().preUpdateDefaultModule(joinPoint);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public static final void showAd_aroundBody4(SplashFragment ajc$this, JoinPoint joinPoint) {
        ajc$this.showAdBody();
    }

    private void showAdBody() {
        // Duration and validity are read once, and every branch below uses these values.
        duration = SplashAdBean.duration();
        boolean validTime = SplashAdBean.inExpriedTime();
        // goTo runs on only one path here. With an ad, the countdown's terminate calls it. With no
        // URL, the call after the ad branch does. With duration 0 or an ad out of its time, the
        // last check does.
        if (duration != 0 && validTime) {

            String url = SplashAdBean.url();
            if (!TextUtils.isEmpty(url)) {
                adLayout.setVisibility(View.VISIBLE);
                boolean canSkip = SplashAdBean.canSkip();
                // canSkip is captured once for the click filter and the countdown text.
                skip_tips.setVisibility(canSkip ? View.VISIBLE : View.GONE);
                // The filter blocks taps when skipping is not allowed. Otherwise a tap calls goTo,
                // and goTo runs only once between taps and the end of the countdown.
                RxView.clicks(skip_tips).filter(aVoid -> {
                    return canSkip;
                }).compose(bindToLifecycle()).throttleFirst(500, TimeUnit.MILLISECONDS).doOnNext(aVoid -> {
                    if (!isClickSkip) {
                        isClickSkip = true;
                        goTo();
                    }
                }).subscribe();
                // Tapping the ad image opens the ad link with its title, throttled to one tap per
                // 500 ms. It does not stop the countdown or call goTo.
                RxView.clicks(adIV).throttleFirst(500, TimeUnit.MILLISECONDS).compose(bindToLifecycle())
                        .doOnNext(aVoid -> {
                            WebUrlOpener.openUrl(SplashAdBean.link(),getContext(),false,SplashAdBean.title());
                        })
                        .subscribe();
                // The ad content loads after the click streams are set up, so taps on the image
                // are already handled when it appears.
                loadAd(url);
                // count down the remaining seconds, then move on
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(duration > 0 ? duration + 1 : 0)
                        .map(aLong -> duration - aLong)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(() -> {
                            // This runs after the last tick. With duration 3, take(4) emits ticks
                            // 0 to 3, which map to 3, 2, 1, 0 at 0 s to 3 s, then completes here.
                            // A negative duration gives take(0), which completes at once, so goTo
                            // runs without showing a count.
                            if (!isClickSkip) {
                                isClickSkip = true;
                                goTo();
                            }
                        })
                        .compose(this.bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(MLog::e)
                        .subscribe(aLong ->
                        {
                            if (canSkip) {
                                // With skipping allowed, the remaining seconds appear inside the
                                // formatted skip text. Otherwise only the bare number is shown.
                                skip_tips.setText(getString(R.string.mc_skip_tips_format, aLong));
                            } else {
                                skip_tips.setText(String.valueOf(aLong));
                            }
                        });
                // Returning here keeps the immediate goTo below, which serves the empty-URL case,
                // from also running.
                return;
            }
            goTo();
        }
        if (duration == 0 || !validTime) {
            goTo();
        }
    }

    private void goToLogin() {
        // With face lock enabled, LoginSelectActivity opens; otherwise LoginActivity does. Either
        // way the host activity is finished if the fragment is still attached.
        if (SettingBean.getInstance().isLockFaceEnable()) {
            startActivity(new Intent(getActivity(), LoginSelectActivity.class));
        } else LoginActivity.intent(getActivity()).start();
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void onResume() {
        // The NBS session calls bracket super.onResume, so the recorded span covers only the base
        // class's resume work.
        NBSFragmentSession.fragmentResumeBegin(this);
        super.onResume();
        NBSFragmentSession.fragmentResumeEnd(this);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.fragmentStartBegin(this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this);
    }
}
