/*
 * Shows a lock screen that asks for a fingerprint as soon as its view exists, and lets the user
 * retry or switch accounts. onCreateView binds four views, loads the current user's avatar and
 * wires throttled clicks. The logo and tips text reopen the fingerprint dialog, the other-login
 * text opens a logout confirmation, and the head only logs. A successful scan clears the lock
 * state through AccountHelper and finishes the hosting activity. Back presses are swallowed, so
 * the screen is left only by scanning or by logging out.
 */
package com.drarezo.start.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.base.BaseFragment;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.jakewharton.rxbinding2.view.RxView;
import shortcut.AccountHelper;

import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class FingerprintFragment extends BaseFragment {

    @BindView(R.id.iv_unlock_head)
    public ImageView headIV;
    @BindView(R.id.iv_finger_logo)
    public AppCompatImageView fingerLogoIV;
    @BindView(R.id.tv_finger_unlock_tips)
    public TextView tipsTV;
    @BindView(R.id.tv_other_login)
    public TextView otherIV;

    /**
     * Opens the fingerprint dialog on the activity. On success the lock state is reset before the
     * activity is finished, so whatever screen follows sees an unlocked account. Cancel does
     * nothing, which leaves the user here to retry with the logo or the tips text.
     */
    private void authFingerprint() {
        FingerprintDialogFragment.newInstance().listener(new FingerprintDialogFragment.FingerprintListener() {
            @Override
            public void onSuccess() {
                AccountHelper.getInstance(getContext()).resetLockState();
                getActivity().finish();
            }

            @Override
            public void onCancel() {
            }
        }).show(getActivity());
    }

    /**
     * Asks for confirmation before logging out. Cancelability is turned off on both the builder
     * and the wrapping McDialogFragment, so only the buttons close it. Cancel has a null listener
     * and just dismisses; OK logs out and redirects the activity.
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
        dialogFragment.show(getActivity().getSupportFragmentManager());
    }

    public static FingerprintFragment newInstance() {
        return new FingerprintFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // These begin and end calls bracket the whole of view creation so the instrumentation can
        // time it; the end call has to stay just before the return.
        NBSFragmentSession.fragmentOnCreateViewBegin(this, container);
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        ButterKnife.bind(this, view);
        GlideUtil.createContactHead(headIV, MucSdk.uid());
        // throttleFirst with one second lets the first tap through and drops further taps for a
        // second, so a double tap cannot open two dialogs. Each click stream is composed with
        // bindToLifecycle from the base class.
        RxView.clicks(headIV).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> {
            MLog.d("Head clicked");
        });
        RxView.clicks(fingerLogoIV).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> {
            authFingerprint();
        });
        RxView.clicks(tipsTV).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> {
            authFingerprint();
        });
        RxView.clicks(otherIV).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(o -> {
            changeAccount();
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prompts right away once the view is up, so the user does not have to tap the logo first.
        authFingerprint();
    }

    // Back navigation is blocked on the fingerprint unlock screen
    @Override
    public boolean onBackPressed() {
        return true;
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
