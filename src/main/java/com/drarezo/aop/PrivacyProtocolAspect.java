/*
 * Enforces privacy-policy consent around the login screen and the splash ad. After
 * LoginFragment.onViewCreated it adds a consent row with a checkbox and two clickable policy
 * links. The checkbox reads and writes the consent flag kept by ConnectApplication. The same flag
 * gates LoginFragment.login, which shows a toast instead of proceeding without consent. It also
 * gates SplashFragment.showAd, which opens a PrivacyDialogFragment: agreeing stores consent and
 * resumes showAd, while declining logs out and returns to LoginActivity.
 */
package com.drarezo.aop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.start.fragment.LoginFragment;
import com.drarezo.start.fragment.SplashFragment;
import com.drarezo.util.SpannableUtils;
import com.drarezo.util.ToastUtils;
import com.branoro.ConnectApplication;
import com.branoro.commonui.util.ScreenUtil;
import com.branoro.connect.R;
import com.branoro.fragment.PrivacyDialogFragment;
import com.branoro.map.sdk.event.LogoutEvent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.greenrobot.eventbus.EventBus;

/**
 * @Description 隐私协议
 */

@Aspect
public class PrivacyProtocolAspect {
    /**
     * Null if construction threw; aspectOf then reports the cause.
     */
    public static PrivacyProtocolAspect perSingletonInstance = null;
    private static Throwable initFailureCause;

    private static void postClinit() {
        perSingletonInstance = new PrivacyProtocolAspect();
    }

    public static PrivacyProtocolAspect aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.PrivacyProtocolAspect", initFailureCause);
        }
        return perSingletonInstance;
    }

    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    static {
        try {
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    @After("execution(* com.drarezo.start.fragment.LoginFragment.onViewCreated(..))")
    public void loginFragmentOnViewCreated(JoinPoint joinPoint) {
        // Treats the first argument of onViewCreated as the fragment's root view.
        LoginFragment fragment = (LoginFragment) joinPoint.getTarget();
        View view = (View) joinPoint.getArgs()[0];
        // The row is added only when the layout has no layout_protocol row of its own but does
        // have the p_start_login_bottom container; layouts that already carry the row are left as
        // they are.
        if (view.findViewById(R.id.layout_protocol) == null && view.findViewById(R.id.p_start_login_bottom) != null) {
            RelativeLayout relativeLayout = view.findViewById(R.id.p_start_login_bottom);

            // Inflated with a null parent so that the RelativeLayout params built below are the
            // ones applied on addView.
            View protocolView = fragment.getLayoutInflater().inflate(R.layout.layout_login_protocol, null);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the row above login_version, centred horizontally, with a 10 dp bottom margin
            // converted to pixels.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.login_version);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.bottomMargin = ScreenUtil.dip2px(fragment.getContext(),10);
            relativeLayout.addView(protocolView,layoutParams);


            TextView protocol = relativeLayout.findViewById(R.id.tv_protocol);
            String local = fragment.getString(R.string.login_privacy_tips);
            String format = fragment.getString(R.string.privacy_format);
            // Each policy title is wrapped in the privacy_format pattern before being made
            // clickable.
            String servicePolicy = String.format(format, fragment.getString(R.string.setting_about_service_policy));
            String privacyPolicy = String.format(format, fragment.getString(R.string.setting_about_privacy_policy));
            // The tips text is split on its placeholders. For example, "Agree to %s and %s" yields
            // "Agree to " and " and " (trailing empty pieces are dropped), and each policy link is
            // appended after its piece. With fewer than two pieces the text view gets no spans.
            String[] split = local.split("%s");
            if (split.length >= 2) {
                SpannableUtils.Builder builder = new SpannableUtils.Builder();
                builder.setText(split[0]);
                builder.setText(servicePolicy, SpannableUtils.INSTANCE.styleClick(protocol, new SpannableUtils.FinalOnClickListener() {
                    @Override
                    public void onClick() {
                        ConnectApplication.getInstance().openServicePolicy(fragment.getActivity());
                    }

                    @Override
                    public int onColor() {
                        return fragment.getResources().getColor(com.branoro.wrap.R.color.lm_blue4a);
                    }
                }));
                builder.setText(split[1]);
                builder.setText(privacyPolicy, SpannableUtils.INSTANCE.styleClick(protocol, new SpannableUtils.FinalOnClickListener() {
                    @Override
                    public void onClick() {
                        ConnectApplication.getInstance().openPrivacyPolicy(fragment.getActivity());
                    }

                    @Override
                    public int onColor() {
                        return fragment.getResources().getColor(com.branoro.wrap.R.color.lm_blue4a);
                    }
                }));
                builder.build(protocol);
            }

            CheckBox rememberProtocol = relativeLayout.findViewById(R.id.remember_protocol);
            // The checkbox starts from the stored consent, and each toggle writes the flag
            // immediately.
            rememberProtocol.setChecked(ConnectApplication.getInstance().isAgressPrivacyPolicy());
            rememberProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                /**
                 * Called when the checked state of a compound button has changed.
                 *
                 * @param buttonView The compound button view whose state has changed.
                 * @param isChecked  The new checked state of buttonView.
                 */
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reports the change to the analytics Tracker before updating consent.
                    Tracker.onCheckedChanged(buttonView, isChecked);
                    if (isChecked) {
                        ConnectApplication.getInstance().agressPrivacyPolicy();
                    } else {
                        ConnectApplication.getInstance().disAgressPrivacyPolicy();
                    }
                }
            });
        }
    }


    @Around("execution(* com.drarezo.start.fragment.LoginFragment.login(..))")
    public void loginFragmentLogin(ProceedingJoinPoint joinPoint) throws Throwable {
        // Without consent the original login never runs; a short toast explains why.
        if (ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            joinPoint.proceed();
        } else {
            LoginFragment fragment = (LoginFragment) joinPoint.getTarget();
            ToastUtils.showShort(fragment.getContext(), R.string.login_privacy_message);
        }
    }

    @Around("execution(* com.drarezo.start.fragment.SplashFragment.showAd(..))")
    public void goToBySplash(ProceedingJoinPoint joinPoint) throws Throwable {
        // Without consent, showAd is held back until the dialog is answered.
        if (ConnectApplication.getInstance().isAgressPrivacyPolicy()) {
            joinPoint.proceed();
        } else {
            SplashFragment fragment = (SplashFragment) joinPoint.getTarget();
            PrivacyDialogFragment.start(fragment.getFragmentManager(), new PrivacyDialogFragment.PrivacyDialogCallBack() {
                @Override
                public void onAgress() {
                    // Consent is saved before proceeding so the resumed showAd and later login
                    // checks see it.
                    ConnectApplication.getInstance().agressPrivacyPolicy();

                    try {
                        joinPoint.proceed();
                    } catch (Throwable throwable) {
                        // If the resumed showAd throws, the user is logged out, and a LogoutEvent
                        // is posted on EventBus once logout completes, whatever its outcome.
                        ConnectApplication.getInstance().logout()
                                .doFinally(() -> {
                                    EventBus.getDefault().post(new LogoutEvent());
                                })
                                .subscribe();
                        throwable.printStackTrace();
                    }

                }

                @Override
                public void onDisAgress() {
                    // Declining logs out; the doFinally action then opens LoginActivity and
                    // finishes the splash activity, whether logout succeeded or failed.
                    ConnectApplication.getInstance().logout()
                            .doFinally(() -> {
                                LoginActivity.intent(fragment.getActivity()).start();
                                fragment.getActivity().finish();
                            })
                            .subscribe();
                }
            });
        }
    }

}
