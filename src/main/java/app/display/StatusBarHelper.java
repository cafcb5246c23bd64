package app.display;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Status bar colour, light/dark icons, translucent and immersive modes, and plain views of the
 * status bar's height for layouts drawn under it.
 */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A view as tall as the status bar, in the colour given. */
    public static View createStatusBarView(Context context, int color) {
        View view = new View(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context)));
        view.setBackgroundColor(color);
        return view;
    }

    public static View createStatusView(Context context, int color) {
        return createStatusBarView(context, color);
    }

    public static boolean isLightStatusBarSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // ---- colour

    public static void setColor(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /** The status bar in the colour, darkened by alpha (0..255). */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(darken(color, alpha));
    }

    public static void setColorForCoordinator(Activity activity, int color) {
        setColor(activity, color);
    }

    public static void setStatusBarColor(Context context, int color) {
        if (context instanceof Activity) {
            setColor((Activity) context, color);
        }
    }

    private static int darken(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int r = (int) (((color >> 16) & 0xff) * a + 0.5);
        int g = (int) (((color >> 8) & 0xff) * a + 0.5);
        int b = (int) ((color & 0xff) * a + 0.5);
        return 0xff << 24 | r << 16 | g << 8 | b;
    }

    /** The colour the theme gives the status bar (colorPrimaryDark). */
    public static void applyStatusBarColor(Activity activity) {
        int color = themeColor(activity, android.R.attr.colorPrimaryDark);
        if (color != 0) {
            setColor(activity, color);
        }
    }

    private static int themeColor(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }

    // ---- light / dark icons

    /** Dark icons on a light bar; false where the system cannot do it. */
    public static boolean setLightMode(Activity activity) {
        if (!isLightStatusBarSupported()) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /** Light icons on a dark bar. */
    public static void setDarkMode(Activity activity) {
        if (!isLightStatusBarSupported()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setLightStatusBar(Activity activity) {
        setLightMode(activity);
    }

    public static void setDarkStatusBar(Activity activity) {
        setDarkMode(activity);
    }

    /** Light or dark icons as the theme's windowLightStatusBar says. */
    public static void applyStatusBarMode(Activity activity) {
        android.content.res.TypedArray array = activity.obtainStyledAttributes(new int[]{android.R.attr.windowLightStatusBar});
        boolean light = array.getBoolean(0, false);
        array.recycle();
        if (light) {
            setLightMode(activity);
        } else {
            setDarkMode(activity);
        }
    }

    /** The theme's status bar colour and icon mode. */
    public static void applyStatusBarStyle(Activity activity) {
        applyStatusBarColor(activity);
        applyStatusBarMode(activity);
    }

    public static void setupStatusBar(Activity activity) {
        applyStatusBarStyle(activity);
    }

    public static void apply(Activity activity) {
        applyStatusBarStyle(activity);
    }

    /** A transparent bar with the given colour alpha behind the content, which is drawn under it. */
    public static void setup(Activity activity, int alpha) {
        setTransparent(activity);
        if (alpha > 0) {
            activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        }
    }

    // ---- translucent / transparent / immersive

    /** Content drawn under a transparent status bar. */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void applyTransparent(Activity activity) {
        setTransparent(activity);
    }

    /** Content drawn under a translucent (dimmed) status bar. */
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void translucent(Activity activity) {
        setTranslucent(activity);
    }

    public static void applyTranslucent(Activity activity) {
        setTranslucent(activity);
    }

    /** Status and navigation bars hidden until the user swipes them in. */
    public static void setImmersive(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Pads the content by the status bar's height so it is not drawn under the bar. */
    public static void fitStatusBar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content == null ? null : content.getChildAt(0);
        if (root != null) {
            root.setPadding(root.getPaddingLeft(), getStatusBarHeight(activity), root.getPaddingRight(), root.getPaddingBottom());
        }
    }

    public static void applyLayout(Activity activity) {
        fitStatusBar(activity);
    }
}
