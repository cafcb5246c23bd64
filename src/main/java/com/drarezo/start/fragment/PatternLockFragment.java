/*
 * Lets the user set a new unlock pattern by drawing it twice. A small preview view mirrors the
 * first drawing. Once a first pattern of at least three dots is stored in dots, the next complete
 * pattern is compared with it as a string, and a match is saved through AccountHelper. The mode
 * read from the arguments decides where the user goes after saving or cancelling, and modes 2 and
 * 3 offer a cancel link. A "force" argument turns that link into a logout that returns to
 * LoginActivity.
 */
package com.drarezo.start.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.rxpatternlockview.events.PatternLockCompoundEvent;
import com.exmidea.R;
import com.drarezo.base.BaseFragment;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.start.activity.LoginActivity;
import com.branoro.commonui.CommonApplication;
import com.branoro.fragment.McDialogFragment;
import com.branoro.type.MainFromType;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.andrognito.rxpatternlockview.RxPatternLock;
import shortcut.AccountHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class PatternLockFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the mode.
     */
    public static final String KEY_SET = "set";

    @BindView(com.branoro.connect.R.id.pattern_pre)
    public PatternLockView mPatternPreView;

    @BindView(com.branoro.connect.R.id.patter_lock_view)
    public PatternLockView mPatternLockView;

    @BindView(R.id.cancel)
    public TextView mCancelTV;

    @BindView(com.branoro.connect.R.id.patter_lock_view_msg)
    public TextView mMsgTV;

    /**
     * Copied from the arguments in onCreate. Values 2 and 3 enable the cancel link, and only 2
     * sends the user to MainActivity after saving or skipping.
     */
    public int mode;
    /**
     * First accepted pattern. While null, the next complete pattern counts as the first entry;
     * once set, the next one is the confirmation. It is reset to null after a mismatch.
     */
    public List<PatternLockView.Dot> dots;
    /**
     * While non-null, onBackPressed returns true instead of the superclass result.
     */
    public FingerprintDialogFragment fingerprintDialogFragment;

    /**
     * Stores only the mode under KEY_SET; no "force" flag is set here.
     */
    public static PatternLockFragment newInstance(int mode) {
        PatternLockFragment fragment = new PatternLockFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SET, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read under KEY_SET, falling back to "mode" for arguments that carry it under that key.
        mode = getArguments().getInt(KEY_SET, getArguments().getInt("mode"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_pattern_lock, container, false);
        ButterKnife.bind(this, view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults to false, so arguments without "force" leave the cancel link to the mode check
        // below.
        boolean showBack = getArguments() != null ?
                getArguments().getBoolean("force", false) : false;

        // A forced setup takes precedence over the mode. Cancelling logs out, then doFinally opens
        // LoginActivity and hides the tips dialog, on success and on error alike.
        if (showBack) {
            mCancelTV.setText(com.branoro.connect.R.string.p_start_cancel_login);
            RxView.clicks(mCancelTV)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(this.<Object>bindToLifecycle())
                    .subscribe(o -> {
                        showLoading();
                        //退出登录
                        CommonApplication.getApp().logout()
                                .doFinally(() -> {
                                    LoginActivity.intent(getContext())
                                            .start();
                                    hideTipsDialog();
                                })
                                .subscribe(result -> {
                                }, throwable -> {
                                });
                    });
        } else if (mode == 3 || mode == 2) {
            // Modes 2 and 3 without force get a plain cancel that goes through skip. Other modes
            // leave the cancel view's text and clicks untouched.
            mCancelTV.setText(com.branoro.wrap.R.string.cancel);
            RxView.clicks(mCancelTV)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .compose(this.<Object>bindToLifecycle())
                    .subscribe(o -> {
                        skip();
                    });
        }

        // Lock view setup: 3 dots per side, sizes from dimension resources and aspect ratio 2. It
        // also sets 150 ms and 100 ms animations, a visible path and haptic feedback.
        mPatternLockView.setDotCount(3);
        mPatternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(getContext(), com.branoro.connect.R.dimen
                .pattern_lock_dot_selected_size));
        mPatternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(getContext(), com.branoro.connect.R.dimen
                .pattern_lock_path_width));
        mPatternLockView.setAspectRatioEnabled(true);
        mPatternLockView.setAspectRatio(2);
        mPatternLockView.setViewMode(0);
        mPatternLockView.setDotAnimationDuration(150);
        mPatternLockView.setPathEndAnimationDuration(100);
        mPatternLockView.setInStealthMode(false);
        mPatternLockView.setTactileFeedbackEnabled(true);
        mPatternLockView.setInputEnabled(true);

        // patternChanges delivers progress events as well as completions, which lets the preview
        // follow the drawing during the first entry.
        RxPatternLock.patternChanges(mPatternLockView).compose(
                this.<PatternLockCompoundEvent>bindToLifecycle()
        ).subscribe(patternLockCompoundEvent -> {
            // 1: pattern in progress, 2: pattern completed
            if (patternLockCompoundEvent.getEventType() == 1) {
                // During confirmation the preview keeps showing the stored first pattern instead
                // of the one being drawn.
                if (dots == null) {
                    mPatternPreView.setPattern(0, patternLockCompoundEvent.getPattern());
                }
            } else if (patternLockCompoundEvent.getEventType() == 2) {
                // A completion with no dots changes nothing, not even the message.
                if (patternLockCompoundEvent.getPattern() == null || patternLockCompoundEvent.getPattern().isEmpty()) {
                    return;
                }

                if (dots == null) {
                    // Three dots is the minimum. A 2-dot first entry shows the set_3 message in
                    // the error color and keeps dots null. A 4-dot entry is stored, shown in the
                    // preview, and the user is asked to draw it again.
                    if (patternLockCompoundEvent.getPattern().size() > 2) {
                        dots = patternLockCompoundEvent.getPattern();
                        mPatternPreView.setPattern(0, dots);
                        showPatternMsg(com.branoro.connect.R.string.p_start_pattern_lock_set_again, true);
                    } else {
                        showPatternMsg(com.branoro.connect.R.string.p_start_pattern_lock_set_3, false);
                    }
                    // Cleared in both branches so the next drawing starts on an empty grid.
                    mPatternLockView.clearPattern();
                } else {
                    // Compared as strings built by PatternLockUtils.patternToString, so the same
                    // dots in the same order match.
                    boolean eq = TextUtils.equals(PatternLockUtils.patternToString(mPatternLockView, patternLockCompoundEvent.getPattern()),
                            PatternLockUtils.patternToString(mPatternLockView, dots));
                    // No separate length check is needed here. dots was stored only with more than
                    // two dots, so an equal string implies an equally long pattern.
                    if (eq) {
                        mPatternLockView.setViewMode(0);
                        AccountHelper.getInstance(getContext()).savePattern(patternLockCompoundEvent.getPattern());

                        // Mode 2 waits 200 ms before leaving, keeping the accepted pattern on
                        // screen. showSuccessDialog only calls finishPage, which goes to
                        // MainActivity in this mode.
                        if (this.mode == 2) {
                            new Handler().postDelayed(() -> {
                                showSuccessDialog();
                            }, 200);
                        } else {
                            finishPage();
                        }
                    } else {
                        // A mismatch discards both entries. After 200 ms in the wrong-pattern
                        // mode, dots is cleared and both views are emptied, so the next drawing is
                        // a new first entry.
                        showPatternMsg(com.branoro.connect.R.string.p_start_pattern_lock_set_failed, false);
                        mPatternLockView.setViewMode(2);
                        new Handler().postDelayed(() -> {
                            dots = null;
                            mPatternPreView.clearPattern();
                            mPatternLockView.clearPattern();
                        }, 200);
                    }
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (fingerprintDialogFragment != null) {
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Mode 3 closes the activity. Mode 2 asks in a non-cancelable dialog, where the positive
     * button goes to MainActivity and the negative one keeps the user here. Other modes do
     * nothing, and the cancel link reaches this method only in modes 2 and 3.
     */
    private void skip() {
        if (mode == 3) {
            getActivity().finish();
        } else if (mode == 2) {
            McDialogFragment dialogFragment = McDialogFragment.newInstance(
                    new AlertDialog.Builder(getActivity())
                            .setMessage(com.branoro.connect.R.string.p_start_pattern_skip_msg)
                            .setPositiveButton(com.branoro.connect.R.string.p_start_pattern_skip_ok, (dialog, which) -> {
                                goToMain();
                            })
                            .setNegativeButton(com.branoro.connect.R.string.p_start_pattern_skip_continue, null)
                            .setCancelable(false)
                            .create());
            dialogFragment.setCancelable(false);
            dialogFragment.show(getActivity().getSupportFragmentManager());
        }
    }

    /**
     * Called after a pattern is saved: mode 2 continues to MainActivity, and every other mode
     * finishes the host activity.
     */
    private void finishPage() {
        if (mode == 2) {
            goToMain();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Starts MainActivity with from type LOGIN, then finishes the current activity.
     */
    @McAspect
    private void goToMain() {
        MainActivity.intent(getActivity())
                .setFromType(MainFromType.LOGIN)
                .start();
        getActivity().finish();
    }

    private void showSuccessDialog() {
        finishPage();
    }

    /**
     * isSuccess picks color A06 for guidance such as the request to draw again, and R06 for
     * errors; both colors come from com.exmidea.R.
     */
    private void showPatternMsg(@StringRes int resId, boolean isSuccess) {
        mMsgTV.setText(resId);
        mMsgTV.setTextColor(ContextCompat.getColor(getContext(), isSuccess ? R.color.A06 : R.color.R06));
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
