/*
 * Shows a bottom-sheet confirmation for removing one subscription. Callers chain newInstance,
 * setCurSubscribeInfo and show, in that order. onCreateDialog fills the tip text with the info's
 * title and routes both buttons to onClick. onClick deletes the subscription through the
 * ServiceBean singleton only for the un_sub button, and closes the sheet for either button. The
 * lifecycle overrides call super and then pass the same event to the FragmentTrackHelper tracking
 * hooks.
 */
package com.branoro.serviceno;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.networkbench.agent.impl.fragmentadapt.FragmentTrackHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class UnSubscribeFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Must be set before the dialog is built, because onCreateDialog reads its title; if it is
     * null, opening the sheet throws.
     */
    public ServiceInfo curSubscribeInfo;

    public static UnSubscribeFragment newInstance() {
        return new UnSubscribeFragment();
    }

    @Override
    public void onClick(View view) {
        // The enter and exit calls bracket the whole click handler for the instrumentation
        // library.
        NBSActionInstrumentation.onClickEventEnter(view);
        int viewID = view.getId();
        if (viewID == R.id.un_sub) {
            ServiceBean.getInstance().delSubscribe(curSubscribeInfo);
        }
        // Runs for both buttons, so cancel only closes the sheet.
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view goes straight onto the hand-built dialog, using the fragment's theme.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());
        View view = View.inflate(getContext(), R.layout.fragment_un_sub, null);
        dialog.setContentView(view);
        TextView tipsView = view.findViewById(R.id.un_sub_tips);
        tipsView.setText(getString(R.string.sn_un_sub_tips, curSubscribeInfo.getTitle()));

        view.findViewById(R.id.un_sub).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        return dialog;
    }

    /**
     * Returns this so calls chain, as in newInstance().setCurSubscribeInfo(info).show(activity).
     */
    public UnSubscribeFragment setCurSubscribeInfo(ServiceInfo curSubscribeInfo) {
        this.curSubscribeInfo = curSubscribeInfo;
        return this;
    }

    public void show(FragmentActivity activity) {
        // The class name serves as the fragment tag.
        show(activity.getSupportFragmentManager(), UnSubscribeFragment.class.getName());
    }

    @Override
    @NBSInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
