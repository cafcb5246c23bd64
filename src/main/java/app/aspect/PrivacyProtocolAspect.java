/*
 * Makes privacy consent a gate on the login and splash screens. After the login fragment's view is
 * created, it inserts a consent row with link text into the bottom container. Login then proceeds
 * directly only when the consent checkbox is ticked; otherwise the dialog from showPrivacyDialog
 * decides whether login continues. On the splash screen the ad step runs only with a stored
 * agreement, or after the user agrees in PrivacyDialogFragment; refusing there records the refusal
 * and exits the app.
 */
package app.aspect;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.display.ActivityTracker;
import app.network.signal.TextColorHelper;

import com.drarezo.start.fragment.LoginFragment;
import com.drarezo.start.fragment.SplashFragment;
import com.branoro.ConnectApplication;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.fragment.PrivacyDialogFragment;
import com.branoro.map.sdk.event.LogoutEvent;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.greenrobot.eventbus.EventBus;

@Aspect
public class PrivacyProtocolAspect {
    public static PrivacyProtocolAspect instance = null;
    public static Throwable initError;
    static {
        // Creation failures are kept in initError for getInstance to report.
        try {
            createInstance();
        } catch (Throwable throwable) {
            initError = throwable;
        }
    }
    public static void createInstance() {
        instance = new PrivacyProtocolAspect();
    }
    public static PrivacyProtocolAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.PrivacyProtocolAspect",initError);
        }
        return instance;
    }
    public static boolean hasInstance() {
        return instance != null;
    }

    @After("execution(* com.drarezo.start.fragment.LoginFragment.onViewCreated(..))")
    public void afterLoginViewCreated(final JoinPoint joinPoint) {
        LoginFragment loginFragment = (LoginFragment) joinPoint.getTarget();
        // The first argument of onViewCreated is the fragment's root view.
        View rootView = (View) joinPoint.getArgs()[0];
        //增加隐私协议选择
        if (rootView.findViewById(R.id.layout_protocol) == null && rootView.findViewById(R.id.p_start_login_bottom) != null) {
            // Reached only when the bottom container exists and has no protocol row yet, so
            // repeated onViewCreated calls on the same view add the row only once.
            RelativeLayout p_start_login_bottom = (RelativeLayout) rootView.findViewById(R.id.p_start_login_bottom);
            View layout_protocol = loginFragment.getLayoutInflater().inflate(R.layout.layout_login_protocol, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The row sits above the version label, centred horizontally, with a 10 dp gap
            // converted to pixels for the screen density.
            lp.addRule(RelativeLayout.ABOVE, R.id.login_version);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.bottomMargin = ScreenUtil.dip2px(loginFragment.getContext(), 10);
            p_start_login_bottom.addView(layout_protocol, lp);
            TextView tv_protocol = p_start_login_bottom.findViewById(R.id.tv_protocol);
            String s = loginFragment.getString(R.string.login_privacy_tips);
            // The tips string is rendered as link text in the shared blue colour, with links
            // enabled.
            TextColorHelper.applyLinkText(tv_protocol, s, com.branoro.wrap.R.color.lm_blue4a, true);
        }
    }

    @Around("execution(* com.drarezo.start.fragment.LoginFragment.login(..))")
    public void aroundLogin(final ProceedingJoinPoint joinPoint) throws Throwable {
        LoginFragment loginFragment = (LoginFragment) joinPoint.getTarget();
        CheckBox remember_protocol = loginFragment.getView().findViewById(R.id.remember_protocol);
        // The tick state of the consent checkbox decides whether login runs now or waits for the
        // dialog.
        if (remember_protocol.isChecked()) {
            joinPoint.proceed();
        } else {
            // When the box is unticked, the advised login returns at once without running. The
            // real login runs later from the agree callback, and only if the user agrees.
            showPrivacyDialog(new PrivacyDialogFragment.PrivacyDialogCallBack() {
                @Override
                public void onAgress() {
                    // Ticking the box first means a later login attempt proceeds without asking
                    // again.
                    remember_protocol.setChecked(true);
                    try {
                        joinPoint.proceed();
                    } catch (Throwable ex) {
                        // Errors from the deferred login are only printed, because this callback
                        // runs from a click handler with no caller to receive them.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onDisAgress() {
                    remember_protocol.setChecked(false);
                }
            },true);
        }
    }

    @Around("execution(* com.drarezo.start.fragment.SplashFragment.showAd(..))")
    public void aroundShowAd(final ProceedingJoinPoint joinPoint) throws Throwable {

        // A stored agreement lets the ad step run immediately; otherwise the step is deferred
        // behind PrivacyDialogFragment.
        if (ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            joinPoint.proceed();
        } else {
            SplashFragment splashFragment = (SplashFragment) joinPoint.getTarget();
            PrivacyDialogFragment.start(splashFragment.getFragmentManager(), new PrivacyDialogFragment.PrivacyDialogCallBack() {
                @Override
                public void onAgress() {
                    // The agreement is saved on an I/O thread without waiting, so the ad step can
                    // proceed before the save completes.
                    Observable.fromCallable(() -> {
                        ConnectApplication.getInstance().agressPrivacyPolicy();
                        return "";
                    }).subscribeOn(Schedulers.io()).subscribe();
                    try {
                        joinPoint.proceed();
                    } catch (Throwable e) {
                        // If the deferred ad step throws, the user is logged out, and a
                        // LogoutEvent is posted once logout ends, whether it succeeds or fails.
                        ConnectApplication.getInstance().logout().doFinally(() -> EventBus.getDefault().post(new LogoutEvent())).subscribe();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDisAgress() {
                    ConnectApplication.getInstance().disAgressPrivacyPolicy();
                    ActivityTracker.exitApp();
                }
            });
        }
    }


    private void showPrivacyDialog(PrivacyDialogFragment.PrivacyDialogCallBack callback,boolean showLink) {
        // Builds the dialog on whatever activity ActivityTracker reports as current, so it must be
        // called while an activity is in front.
        Activity context = ActivityTracker.getCurrentActivity();
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_privacy_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        // Back presses and outside touches cannot dismiss the dialog. Only the two buttons close
        // it, and each one dismisses and then calls the callback if one was given.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_protocol = view.findViewById(R.id.tv_protocol);
        String html = context.getString(R.string.privacy_dialog_tips_disagree_message);
        TextColorHelper.applyLinkText(tv_protocol, html, com.branoro.wrap.R.color.lm_blue4a, showLink);
        view.findViewById(R.id.tvAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dialog.dismiss();
                if (callback != null) {
                    callback.onAgress();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        view.findViewById(R.id.tvDisagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dialog.dismiss();
                if (callback != null) {
                    callback.onDisAgress();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.mc_shape_privacy_dialog);
        dialog.show();
        // The width is changed after show(), once the dialog window has its layout, and fixed at
        // 280 dp converted to pixels.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        //设置宽度
        layoutParams.width = ScreenUtil.dip2px(context, 280);
        dialog.getWindow().setAttributes(layoutParams);
    }

}
