/*
 * Shows and hides one loading dialog through a single shared instance. Both showLoading and
 * hideLoading post their work to a main-thread Handler, so callers on any thread are served in the
 * order they posted. mDialog is the state the two share: it is set when a dialog is created and
 * cleared when that dialog is dismissed.
 */
package com.branoro.luckymoney.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.branoro.commonui.util.DialogUtil;

/**
 * dialog bean
 */
public class DialogBean {
    /**
     * Created on the first call to getInstance.
     */
    private static DialogBean instance;
    private Dialog mDialog;
    /**
     * Bound to the main Looper, so every dialog call runs on the UI thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DialogBean getInstance() {
        if (instance == null) {
            instance = new DialogBean();
        }
        return instance;
    }


    /**
     * 关闭加载框
     */
    public void hideLoading() {
        // The dismiss is queued rather than run at once, so a hide called after a pending show
        // runs after that show.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                } catch (Exception e) {
                    Log.e("Mlog", e.getMessage());
                }


            }
        });

    }

    /**
     * 显示加载框
     */
    public void showLoading(final Activity activity) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {

                    // Skips an activity that is finishing, where a new dialog window should not be
                    // attached.
                    if (activity.isFinishing()) {
                        return;
                    }

                    // Any dialog still on screen is closed first, so at most one dialog is tracked
                    // at a time.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (mDialog == null) {
                        mDialog = DialogUtil.showDialog(activity);
                        // Clears mDialog when the user cancels the dialog. The identity check
                        // stops a late callback from an older dialog from clearing a newer one.
                        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mDialog == dialog) {
                                    mDialog = null;
                                }
                            }
                        });
                    }
                    if (mDialog != null && !mDialog.isShowing()) {
                        // Lets the user close the dialog with back or with a tap outside it.
                        mDialog.setCancelable(true);
                        mDialog.setCanceledOnTouchOutside(true);
                        mDialog.show();
                    }
                } catch (Exception e) {
                    Log.e("Mlog", e.getMessage());
                }

            }
        });
    }
}
