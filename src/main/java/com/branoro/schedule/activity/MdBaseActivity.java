/*
 * Base activity that adds a shared loading dialog and a close-event handler on top of
 * BaseActivity. showLoading and hideLoading both post their work to the UI thread, so they can be
 * called from any thread. They share the single mDialog field: showing replaces any visible dialog
 * with a new one, and hiding dismisses and clears it. Receiving a CloseEvent finishes the
 * activity.
 */
package com.branoro.schedule.activity;

import android.app.Dialog;
import android.os.Bundle;

import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.DialogUtil;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * base activity
 */
public class MdBaseActivity extends BaseActivity {

    public Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * CloseEvent carries no data, so any CloseEvent that reaches this handler closes the activity.
     */
    public void onEvent(CloseEvent event) {
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        // By default the loading dialog can be cancelled with the back key and by touching outside
        // it.
        showLoading(true);
    }

    @Override
    public void showLoading(final boolean cancel) {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Nothing is shown once the activity is finishing.
                if (!isFinishing()) {
                    // A dialog that is already showing is dismissed and dropped, so a new one is
                    // created below. A dialog that exists but is hidden is kept and reused.
                    if (mDialog != null) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                    if (mDialog == null) {
                        // The returned dialog is checked for null below before it is configured.
                        mDialog = DialogUtil.showDialog(activity);
                    }
                    if (mDialog != null) {
                        if (!mDialog.isShowing()) {
                            // The cancel flag controls both back-key cancelling and cancelling by
                            // an outside touch.
                            mDialog.setCancelable(cancel);
                            mDialog.setCanceledOnTouchOutside(cancel);
                            mDialog.show();
                        }
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // mDialog is cleared only if the dialog was showing. A hidden dialog stays in
                // mDialog and is reused by the next showLoading.
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }


    public static class CloseEvent {
    }
}
