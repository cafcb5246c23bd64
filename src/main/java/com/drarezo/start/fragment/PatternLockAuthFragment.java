/*
 * Unlocks the app with a saved pattern, or lets the user leave the lock screen by forgetting the
 * pattern or switching accounts. After the view is inflated and bound, onViewCreated configures
 * the lock view and subscribes to completed patterns. Each pattern of at least three dots is
 * checked through AccountHelper. A match resets the lock state and finishes the host activity with
 * RESULT_OK. A miss decrements a failure count kept by AccountHelper, and when none are left the
 * lock is disabled, the session logged out and a dialog sends the user to LoginActivity.
 */
package com.drarezo.start.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andrognito.patternlockview.PatternLockView;
import com.drarezo.base.BaseActivity;
import com.drarezo.base.BaseFragment;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.util.ToastUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.event.LogoutEvent;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.andrognito.rxpatternlockview.events.PatternLockCompleteEvent;
import com.andrognito.rxpatternlockview.RxPatternLock;
import shortcut.AccountHelper;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class PatternLockAuthFragment extends BaseFragment {

    @BindView(R.id.pattern_login_image)
    public AppCompatImageView headerIV;
    @BindView(R.id.pattern_login_tip)
    public AppCompatTextView tipTV;
    @BindView(R.id.patter_lock_view)
    public PatternLockView lockView;

    @BindView(R.id.fingerprint)
    public AppCompatTextView fingerprintTV;

    @BindView(R.id.pattern_login_forget)
    public AppCompatTextView forgetTV;

    @BindView(R.id.pattern_login_change)
    public AppCompatTextView changeTV;

    /**
     * No arguments are set; what the fragment needs is read at run time from AccountHelper and
     * MucSdk.
     */
    public static PatternLockAuthFragment newInstance() {
        return new PatternLockAuthFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_pattern_login, container, false);
        // Binding must follow inflation so the @BindView fields are set before onViewCreated uses
        // them.
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lock view is configured first. Every subscription below is ended with the fragment's
        // lifecycle through bindToLifecycle.
        initPatternLockView();

        RxView.clicks(headerIV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> MLog.d("Click head"));

        // throttleFirst lets only the first tap in each one-second window through, so a quick
        // double tap cannot stack two confirmation dialogs.
        RxView.clicks(forgetTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    forgotPatterLock();
                });

        RxView.clicks(changeTV)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(o -> {
                    changeAccount();
                });
        // The header image is filled by GlideUtil.createContactHead for the id returned by
        // MucSdk.uid().
        GlideUtil.createContactHead(headerIV, MucSdk.uid());
    }

    /**
     * Returns true in every case instead of deferring to BaseFragment.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }


    private void initPatternLockView() {
        // The setup matches the lock view in PatternLockFragment. It uses dot count 3, sizes from
        // dimension resources and aspect ratio 2. It also sets 150 ms dot and 100 ms path-end
        // animations, a visible path and haptic feedback.
        lockView.setDotCount(3);
        lockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(getContext(), R.dimen
                .pattern_lock_dot_selected_size));
        lockView.setPathWidth((int) ResourceUtils.getDimensionInPx(getContext(), R.dimen
                .pattern_lock_path_width));
        lockView.setAspectRatioEnabled(true);
        lockView.setAspectRatio(2);
        // Mode 0 is also the mode restored on a correct pattern; mode 2 is set below on a wrong
        // one.
        lockView.setViewMode(0);
        lockView.setDotAnimationDuration(150);
        lockView.setPathEndAnimationDuration(100);
        lockView.setInStealthMode(false);
        lockView.setTactileFeedbackEnabled(true);
        lockView.setInputEnabled(true);

        RxPatternLock.patternComplete(lockView).compose(
                this.<PatternLockCompleteEvent>bindToLifecycle()
        ).subscribe(patternLockCompoundEvent -> {
            // Patterns of fewer than three dots are never compared with the saved one, so they
            // cost no attempt. The user gets a toast and the grid is cleared.
            if (patternLockCompoundEvent.getPattern() != null && patternLockCompoundEvent.getPattern().size() > 2) {
                if (AccountHelper.getInstance(getContext()).checkPattern(patternLockCompoundEvent.getPattern())) {
                    lockView.setViewMode(0);
                    unlock();
                } else {
                    tipTV.setTextColor(ContextCompat.getColor(getContext(), com.exmidea.R.color.R06));

                    // decrementFailedTimes returns the attempts left, and a negative result is
                    // clamped so the message never shows a number below zero. For example, a
                    // return of 2 shows 2 and clears the grid. A return of -1 shows 0 and leads to
                    // the error dialog.
                    int count = AccountHelper.getInstance(getContext()).decrementFailedTimes();
                    if (count < 0) {
                        count = 0;
                    }

                    tipTV.setText(getString(R.string.p_start_pattern_login_failed, count));
                    // Mode 2 shows the rejected pattern as wrong until the grid is cleared or the
                    // dialog appears.
                    lockView.setViewMode(2);
                    if (count <= 0) {
                        showPatternErrorDialog();
                    } else {
                        // Delaying the clear by 200 ms keeps the rejected pattern visible for a
                        // moment before the next try.
                        new Handler().postDelayed(() -> {
                            lockView.clearPattern();
                        }, 200);
                    }
                }
            } else {
                ToastUtils.showShort(getContext(), R.string.p_start_pattern_lock_set_3);
                lockView.clearPattern();
            }
        });
    }

    /**
     * Resets the lock state through AccountHelper first, then reports success to the caller. The
     * result carries RESULT_OK and an extra "unlock" set to true before the activity finishes.
     */
    private void unlock() {
        AccountHelper.getInstance(getContext()).resetLockState();
        Intent intent = new Intent();
        intent.putExtra("unlock", true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Reached when no attempts remain. The pattern lock is disabled and logout started before the
     * dialog appears, so both happen even if the dialog is never confirmed. OK posts LogoutEvent,
     * opens LoginActivity and finishes this activity.
     */
    private void showPatternErrorDialog() {
        AccountHelper.getInstance(getContext()).disableLockPattern();

        logout();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(com.branoro.wrap.R.string.lock_tip_error);
        builder.setMessage(com.branoro.wrap.R.string.lock_tip_pattern_error_msg);
        builder.setPositiveButton(com.branoro.wrap.R.string.ok, (dialog, which) -> {
            EventBus.getDefault().post(new LogoutEvent());
            LoginActivity.intent(getActivity())
                    .start();
            getActivity().finish();
        });
        builder.create().show();
    }

    /**
     * Asks before discarding the pattern, and Cancel only dismisses. OK resets the saved pattern,
     * logs out and posts LogoutEvent. It then opens LoginActivity and finishes the current
     * activity.
     */
    private void forgotPatterLock() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.p_start_forget_password_msg);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            AccountHelper.getInstance(getContext()).resetLockPattern();
            logout();
            EventBus.getDefault().post(new LogoutEvent());
            LoginActivity.intent(getActivity())
                    .start();
            getActivity().finish();
        });
        McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create());
        // The wrapping dialog fragment is non-cancelable, so the user has to pick one of the two
        // buttons.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager());
    }

    /**
     * Unlike forgotPatterLock, the OK path hands the whole logout and navigation to
     * AccountHelper.logoutAndRedirect and does not touch the saved pattern here.
     */
    private void changeAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.p_start_change_account_msg);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            AccountHelper.getInstance(getContext()).logoutAndRedirect(getActivity());
        });
        McDialogFragment dialogFragment = McDialogFragment.newInstance(builder.create());
        dialogFragment.setCancelable(false);
        dialogFragment.show(getFragmentManager());
    }

    /**
     * Starts the application-wide logout and hides the host's tips dialog when it ends. doFinally
     * runs whether the logout completes or fails.
     */
    private void logout() {
        //退出登录
        CommonApplication.getApp().logout()
                .doFinally(() -> {
                    // instanceof is false for a null activity, so if the fragment is detached by
                    // then nothing is hidden.
                    if (getActivity() instanceof BaseActivity) {
                        ((BaseActivity) getActivity()).hideTipsDialog();
                    }
                })
                .subscribe();
    }

    /**
     * The NBSFragmentSession begin and end calls wrap the superclass call, as they wrap inflation
     * and binding in onCreateView.
     */
    @Override
    public void onResume() {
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
