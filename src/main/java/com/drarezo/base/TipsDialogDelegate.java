package com.drarezo.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One loading/tip dialog for a screen: a spinner or an icon with a message. A tip with a
 * duration closes itself after it.
 */
public class TipsDialogDelegate {
    /** How long a tip stays when no duration is given. */
    public static final long DEFAULT_TIPS_DURATION = 1500L;

    protected final Context context;
    protected Dialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = this::hideTipsDialog;

    public TipsDialogDelegate(Context context) {
        this.context = context;
    }

    /** The dialog's content view (a spinner, an icon and a text view). */
    protected int getLayoutRes() {
        return com.branoro.connect.R.layout.infra_tips_dialog;
    }

    protected Dialog ensureDialog() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(getLayoutRes());
        }
        return dialog;
    }

    private void show(boolean loading, int iconRes, String info, boolean cancelable) {
        handler.removeCallbacks(hide);
        Dialog d = ensureDialog();
        ProgressBar progress = d.findViewById(com.branoro.connect.R.id.dialog_progress);
        ImageView icon = d.findViewById(com.branoro.connect.R.id.dialog_icon);
        TextView tip = d.findViewById(com.branoro.connect.R.id.dialog_tip);
        if (progress != null) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (icon != null) {
            // Callers also pass the tip kinds 2, 3, 4 (success, failure, warning) here; only a
            // resource id (non-zero package byte) is an icon.
            if (!loading && (iconRes >>> 24) != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        if (tip != null) {
            tip.setText(info);
            tip.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
        }
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelable);
        if (!d.isShowing()) {
            d.show();
        }
    }

    public void showLoading(boolean cancelable) {
        show(true, 0, null, cancelable);
    }

    public void showLoading(String info, boolean cancelable) {
        show(true, 0, info, cancelable);
    }

    public void showTips(int customIconResId, String info) {
        showTips(customIconResId, info, DEFAULT_TIPS_DURATION);
    }

    public void showTips(int customIconResId, String info, long delayTimeMS) {
        show(false, customIconResId, info, true);
        handler.postDelayed(hide, delayTimeMS);
    }

    public void showTips(int customIconResId, String info, boolean cancelable) {
        show(false, customIconResId, info, cancelable);
    }

    public void hideTipsDialog() {
        handler.removeCallbacks(hide);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the window is already gone with its activity
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
