package app.ui.guide.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * A one-off guide bubble under a view: the given layout, shown below the anchor at the given offsets
 * (dp) with the given padding (dp), closed by a tap anywhere.
 */
public class GuidePopup {

    public static PopupWindow show(View anchor, @LayoutRes int layoutRes, Activity activity, int offsetXDp, int offsetYDp,
                                   int paddingHorizontalDp, int paddingVerticalDp,
                                   @Nullable PopupWindow.OnDismissListener onDismiss) {
        if (activity == null || activity.isFinishing() || anchor.getWindowToken() == null) {
            return null;
        }
        View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        content.setPadding(dp(activity, paddingHorizontalDp), dp(activity, paddingVerticalDp),
                dp(activity, paddingHorizontalDp), dp(activity, paddingVerticalDp));
        PopupWindow popup = new PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(onDismiss);
        content.setOnClickListener(v -> popup.dismiss());
        popup.showAsDropDown(anchor, dp(activity, offsetXDp), dp(activity, offsetYDp));
        return popup;
    }

    private static int dp(Activity activity, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
