/*
 * Shows a screen that offers to create a lock pattern or skip doing so. The optional "force"
 * argument decides two things: whether the create button starts LockActivity in forced mode, and
 * whether the cancel option is shown. Cancel records the skip in SettingBean, opens the main
 * screen and finishes the host activity. Each time the view is created, the account's lock state
 * is reset. Each time it is destroyed, the skip flag is set.
 */
package com.drarezo.start.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.exmidea.R;
import com.drarezo.base.BaseFragment;
import com.drarezo.base.annotation.McAspect;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.start.activity.LockActivity;
import com.branoro.bean.SettingBean;
import com.branoro.type.MainFromType;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;
import shortcut.AccountHelper;

import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class PatternLockTipFragment extends BaseFragment {

    @BindView(com.branoro.connect.R.id.lock_tip_create)
    public Button createBtn;
    @BindView(R.id.cancel)
    public TextView cancelTV;

    public static PatternLockTipFragment newInstance() {
        return new PatternLockTipFragment();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_pattern_lock_tip, container, false);
        ButterKnife.bind(this, view);
        // The flag is false when there is no arguments bundle or no "force" key. The same captured
        // value feeds the LockActivity intent and the cancel visibility below.
        final boolean forceFlag = getArguments()!=null&&getArguments().getBoolean("force",false);
        // throttleFirst keeps only the first tap in each one-second window, so a double tap starts
        // LockActivity once. bindToLifecycle ties the subscription to the fragment's lifecycle.
        RxView.clicks(createBtn).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle())
                .subscribe(o->{
                    LockActivity.intent(getContext()).setMode(2)
                            .setForce(forceFlag)
                            .start();
                });
        RxView.clicks(cancelTV).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle())
                .subscribe(o->{
                    // The skip choice is saved before navigating, so it is already stored when the
                    // main screen starts.
                    SettingBean.getInstance().setSkipLockPattern(true);
                    goToMain();
                });
        // 强制设置时不允许跳过
        cancelTV.setVisibility(forceFlag?View.GONE:View.VISIBLE);
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs on every view teardown, including after the create path. The skip flag
        // therefore ends up true whenever this view is destroyed, whichever button was used.
        SettingBean.getInstance().setSkipLockPattern(true);
    }

    @Override
    public boolean onBackPressed() {
        // Finishing the host activity closes the whole tip screen rather than popping one
        // fragment. Returning true reports the back press as consumed.
        getActivity().finish();
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lock state is reset each time the view is created, before the user picks either
        // option.
        AccountHelper.getInstance(getContext()).resetLockState();
    }

    @McAspect
    private void goToMain() {
        // The LOGIN from-type is passed to the main screen. onBackPressed is then reused to finish
        // the host activity, so this screen does not stay behind the main one.
        MainActivity.intent(getActivity()).setFromType(MainFromType.LOGIN).start();
        onBackPressed();
    }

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
