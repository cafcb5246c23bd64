/*
 * Bottom sheet with a clear button and a cancel button for one session, identified by sid. Clear
 * deletes that session's messages on an IO thread and then shows a toast. Any click, and swiping
 * the sheet to hidden, dismisses the fragment. The remaining overrides call super and then forward
 * lifecycle changes to a tracking helper.
 */
package com.drarezo.session.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.drarezo.start.fragment.LanguageFragment;
import com.drarezo.util.ToastUtils;
import com.branoro.wrap.R;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.im.manager.MessageManagerAccessor;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@NBSInstrumented
public class PcClearFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public String uid;
    /**
     * Set by newInstance, and read again from the arguments in onCreateDialog.
     */
    public String sid;
    /**
     * The sid is kept in the arguments as well, so onCreateDialog reads it back when the fragment
     * is recreated by the system; uid is a plain field only and is lost then.
     */
    public static PcClearFragment newInstance(String uid,String sid) {
        PcClearFragment language = new PcClearFragment();
        language.uid = uid;
        language.sid = sid;
        Bundle args = new Bundle();
        args.putString("sid", sid);
        language.setArguments(args);
        return language;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.clear) {
            // The clear call runs on an IO thread through subscribeOn. The toast uses the clicked
            // view's context, captured before the dismiss.
            Observable.just(sid).subscribeOn(Schedulers.io()).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String sessionId) throws Exception {
                    MessageManagerAccessor.getMessageManager().clear(sessionId);
                }
            }).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    ToastUtils.showShort(v.getContext(),com.branoro.connect.R.string.chat_setting_finish_delete);
                }
            });
        }
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs before setupDialog, so sid is already set when the clear button can be clicked.
        sid = getArguments().getString("sid");
        return super.onCreateDialog(savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), com.branoro.connect.R.layout.fragment_file_tran_clear, null);
        dialog.setContentView(contentView);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // The hide callback is attached only when the parent's behavior is a BottomSheetBehavior.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        contentView.findViewById(R.id.clear).setOnClickListener(this);
        contentView.findViewById(com.exmidea.R.id.cancel).setOnClickListener(this);

    }

    public void show(FragmentActivity activity) {
        // Shown with the LanguageFragment class name as the fragment tag.
        show(activity.getSupportFragmentManager(), LanguageFragment.class.getName());
    }

    /**
     * Dismisses the fragment when the sheet is dragged fully hidden, so the fragment does not
     * outlive its sheet. Sliding is ignored.
     */
    public BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    @NBSInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracked lifecycle override calls super first, then reports to FragmentTrackHelper.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @NBSInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @NBSInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @NBSInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
