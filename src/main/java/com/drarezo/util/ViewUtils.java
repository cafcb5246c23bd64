package com.drarezo.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;

/** Small view helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Hides or shows the status bar of the activity's window. */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Widens the view's touch area by the given dp on each side, through its parent's TouchDelegate. */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left, final int right) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        parent.post(() -> {
            Rect bounds = new Rect();
            view.setEnabled(true);
            view.getHitRect(bounds);
            bounds.top -= dp(view, top);
            bounds.bottom += dp(view, bottom);
            bounds.left -= dp(view, left);
            bounds.right += dp(view, right);
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }

    private static int dp(View view, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
    }
}
