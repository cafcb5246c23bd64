/*
 * Sets the window theme, the title and the action bar's look for an activity. On API 11 and above
 * it uses the platform action bar; below that it writes to a TextView the caller supplies.
 * setTitleBar is the main entry: it sets the window title, then either calls setupActionBar and
 * hides the TextView, or puts the title text into that TextView.
 */
package card.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 用于简化 Android 的 Honeycomb 兼容性操作的帮助类。如果处在 Honeycomb 设备上，那么此处
 * 的函数使用常规的 Honeycomb ActionBar。
 */
public class ActionBarCompat {
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * 在此设备上请求 ActionBar 功能。必须在 "setContentView()" 之前调用。
     * @param activity 将使用 ActionBar 的 activity。
     */
    @TargetApi(11)
    public static void requestActionBarFeature(Activity activity) {
        if (ActionBarCompat.isHoneycombOrLater()) {
            activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        }
    }

    public static boolean supportsActionBarApi() {
        return Build.VERSION.SDK_INT >= 11;
    }

    @TargetApi(14)
    public static void setActionBarIcon(ActionBar actionBar, Drawable icon) {
        actionBar.setIcon(icon);
    }

    @TargetApi(11)
    public static void applyTheme(Activity activity, boolean isOCR) {
        // An OCR caller keeps the application's own theme when the manifest sets one (a theme id
        // of 0 means none). Otherwise the theme falls back to Holo Light on API 11+ or to Light
        // below that.
        if (isOCR && activity.getApplicationInfo().theme != 0) {
            activity.setTheme(activity.getApplicationInfo().theme);
        } else if (supportsActionBarApi()) {
            activity.setTheme(android.R.style.Theme_Holo_Light);
        } else {
            activity.setTheme(android.R.style.Theme_Light);
        }
    }

    @TargetApi(11)
    public static void setupActionBar(Activity activity, String title, Drawable icon) {
        ActionBar bar = activity.getActionBar();
        bar.setBackgroundDrawable(CardViewStyle.actionBarBackground);
        bar.setTitle(title);
        // The title view is found through the platform's internal id name. If no view is found,
        // the colour step is skipped and the title keeps its default colour.
        final int textViewId =
                Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        final TextView actionBarTextView = (TextView)activity.findViewById(textViewId);
        if (actionBarTextView != null) {
            actionBarTextView.setTextColor(Color.WHITE);
        }

        bar.setDisplayHomeAsUpEnabled(false);
        // The home area stays visible only when an icon is given on API 14+. With no icon, or
        // below 14 where setIcon is not called, the home area is hidden.
        if (icon != null) {
            if (Build.VERSION.SDK_INT >= 14) {
                setActionBarIcon(bar, icon);
            } else {
                bar.setDisplayShowHomeEnabled(false);
            }
        } else {
            bar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * 根据支持程度，设置 ActionBar 或自定义标题栏的标题。
     * 支持 ActionBar 时建立 ActionBar 并隐藏 textView；否则将标题设置到 textView 上。
     * @param activity 你想要对其操作的宿主
     * @param textView 自定义标题栏的 textView；如果没有，则取为 null
     * @param titleString 标题
     */
    public static void setTitleBar(Activity activity, TextView textView, String titleString,
                                   String applicationName, Drawable icon) {
        // 窗口标题为应用名前缀加标题
        activity.setTitle((applicationName == null ? "" : applicationName) + titleString);

        // Example: with applicationName null and titleString "Scan", the window title is "Scan".
        // With applicationName "Card", the window title is "CardScan", but on API 11+ the action
        // bar still shows just "Scan".
        if (isHoneycombOrLater()) {
            setupActionBar(activity, titleString, icon);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            if (textView != null) {
                textView.setText(titleString);
            }
        }
    }
}
