/*
 * Wraps a ready-made Dialog in a DialogFragment so it is shown and dismissed through a
 * FragmentManager, with an optional dismiss callback. newInstance stores the dialog and, if given,
 * the listener in plain fields; onCreateDialog returns that dialog, and onDismiss passes the event
 * on to the listener after the superclass has handled it. Both show methods log and show nothing
 * when no dialog is held. The two-argument show falls back to a manual add committed with state
 * loss allowed when the normal show throws.
 */
package com.branoro.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarezo.log.MLog;
import com.trello.rxlifecycle3.components.support.RxAppCompatDialogFragment;

public final class McDialogFragment extends RxAppCompatDialogFragment {

    /**
     * Used as the fragment tag by the single-argument show.
     */
    public static final String TAG = McDialogFragment.class.getSimpleName();
    
    public Dialog mDialog;
    public DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * 取含有Dialog对象的Fragment 此时经典的CustomDialog就能以Fragment的方式展现
     *
     * @param dialog dialog
     * @return DialogFragment
     */
    public static McDialogFragment newInstance(Dialog dialog) {
        McDialogFragment McDialogFragment = new McDialogFragment();
        McDialogFragment.mDialog = dialog;
        return McDialogFragment;
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated instance has lost the dialog and listener (neither can be saved): it closes
        // instead of showing an empty dialog
        if (mDialog == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
        // The throwaway AlertDialog only meets the non-null return contract while the fragment
        // removes itself.
        return mDialog == null ? new AlertDialog.Builder(getActivity()).create() : mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass runs first, then the caller's listener gets the same dialog interface.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }

    }

    /**
     * 显示自己
     */
    public final void show(FragmentManager manager) {
        // With no dialog held, this logs an error and shows nothing.
        if (mDialog != null) show(manager, TAG);
        else MLog.e("mDialog is null");
    }

    /**
     * 取含有Dialog对象的Fragment 此时经典的CustomDialog就能以Fragment的方式展现
     *
     * @param dialog   dialog
     * @param listener dialog onDismiss
     * @return DialogFragment
     */
    public static McDialogFragment newInstance(Dialog dialog, DialogInterface.OnDismissListener listener) {
        McDialogFragment McDialogFragment = new McDialogFragment();
        McDialogFragment.mDialog = dialog;
        McDialogFragment.mOnDismissListener = listener;
        return McDialogFragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (mDialog != null) {
            try {
                // The normal show can throw, for example after the manager's state has been saved;
                // the catch then commits the same add with state loss allowed, so the dialog still
                // appears.
                super.show(manager, tag);
            } catch (Exception e) {
                e.printStackTrace();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            }
        } else
            MLog.e("mDialog is null");
    }



}
