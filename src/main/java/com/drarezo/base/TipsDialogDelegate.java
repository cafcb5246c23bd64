package com.drarezo.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows one dialog at a time for its host: a loading dialog (spinner and optional message) or a
 * tips dialog (icon and message). Showing another replaces the current one.
 */
public class TipsDialogDelegate {
    /** How long showTips(type, msg) stays up. */
    public static final long DEFAULT_TIPS_DURATION = 1500;

    public final Context context;
    public Dialog dialog;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hideTipsDialog();
        }
    };

    public TipsDialogDelegate(Context context) {
        this.context = context;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void showLoading(boolean cancelable) {
        showLoading(null, cancelable);
    }

    public void showLoading(String msg, boolean cancelable) {
        show(0, msg, true, cancelable);
    }

    public void showTips(int type, String msg) {
        showTips(type, msg, DEFAULT_TIPS_DURATION);
    }

    public void showTips(int type, String msg, boolean cancelable) {
        show(type, msg, false, cancelable);
    }

    public void showTips(int type, String msg, long duration) {
        show(type, msg, false, true);
        handler.postDelayed(autoHide, duration);
    }

    public void hideTipsDialog() {
        handler.removeCallbacks(autoHide);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show(int icon, String msg, boolean loading, boolean cancelable) {
        hideTipsDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        if (loading) {
            content.addView(new ProgressBar(context));
        } else if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            content.addView(iconView);
        }
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setText(msg);
            text.setGravity(Gravity.CENTER);
            content.addView(text);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
