/*
 * Takes over two status-bar hooks through around advice that never calls proceed, so neither
 * original method body runs. One replaces the check of which activities count as update activities
 * with a fixed set of four types. The other paints the status bar area in a given color, either as
 * a CoordinatorLayout's status bar background or by padding and tinting the content view, and then
 * applies the transparent bar style. The instance is built at class load, and any error is kept
 * for getInstance.
 */
package app.aspect;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.display.StatusBarHelper;

import com.exmidea.R;
import com.drarezo.activity.CcsMainActivity;
import com.drarezo.activity.CcsModuleWebActivity;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.me.activity.AboutActivity;
import com.drarezo.util.ResUtils;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class StatusBarAspect {
    public static StatusBarAspect instance = null;
    public static Throwable initError;

    static {
        try {
            createInstance();
        } catch (Throwable e) {
            initError = e;
        }
    }

    public static void createInstance() {
        instance = new StatusBarAspect();
    }

    public static StatusBarAspect getInstance() {
        if (instance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.StatusBarUtilAspect", initError);
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * On API 21 and up the bar becomes transparent with content laid out beneath it; dark icons
     * via LIGHT_STATUS_BAR are requested only on API 23+ when the theme's windowLightStatusBar
     * attribute is true, otherwise LAYOUT_STABLE is set. API 19–20 fall back to a translucent bar,
     * and older versions are left untouched.
     */
    private void setStatusBarStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ResUtils.getAttrBoolValue(activity, R.attr.windowLightStatusBar)) {
                option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Around("execution(* com.drarezo.main.MainHelper.isUpDateActivity(..))")
    public boolean isUpdateActivity(ProceedingJoinPoint point) {
        // Argument 0 is cast to Activity, and the result is true only for instances of the four
        // listed activity classes.
        Activity activity = (Activity) point.getArgs()[0];
        return activity instanceof MainActivity ||
                activity instanceof AboutActivity ||
                activity instanceof CcsModuleWebActivity ||
                activity instanceof CcsMainActivity;
    }

    @Around("execution(* com.branoro.web.plugin.MideaCommonPlugin.setColorForSwipeBack(..))")
    public void setSwipeBackColor(ProceedingJoinPoint point) {
        // The arguments are the activity and a boxed color int. The first child of
        // android.R.id.content picks the path; with no child, rootView is null and the padding
        // branch runs.
        Activity activity = (Activity) point.getArgs()[0];
        Integer color = (Integer) point.getArgs()[1];
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(activity);
        if (rootView != null && (rootView instanceof CoordinatorLayout || activity instanceof CcsMainActivity)) {
            CoordinatorLayout coordinatorLayout = null;
            if (rootView instanceof CoordinatorLayout) {
                coordinatorLayout = (CoordinatorLayout) rootView;
            } else {
                // CcsMainActivity supplies its own CoordinatorLayout when that layout is not the
                // root child; a null result leaves the bar color unchanged.
                coordinatorLayout = ((CcsMainActivity)activity).getCoordinatorLayout();
            }
            if (coordinatorLayout != null) {
                coordinatorLayout.setStatusBarBackgroundColor(blendColor(color, 0));
            }
        } else {
            // Top padding equal to the status bar height keeps content below the transparent bar,
            // and the content view's background shows through in that strip.
            contentView.setPadding(0, statusBarHeight, 0, 0);
            contentView.setBackgroundColor(blendColor(color, 0));
        }
            setStatusBarStyle(activity);

    }

    /** Woven callers' access to blendColor. */
    public static int applyAlpha(StatusBarAspect aspect, @ColorInt int source, int statusBarAlpha) {
        return aspect.blendColor(source, statusBarAlpha);
    }

    /** Woven callers' access to setStatusBarStyle. */
    public static void applyStatusBar(StatusBarAspect aspect, Activity activity) {
        aspect.setStatusBarStyle(activity);
    }

    /**
     * With statusBarAlpha 0, as setSwipeBackColor passes, the color comes back unchanged, its
     * alpha included. Otherwise each RGB channel is scaled by 1 - statusBarAlpha/255 and rounded
     * half up, and alpha is forced to 0xff; e.g. statusBarAlpha 51 gives a factor of 0.8, so a red
     * of 200 becomes (int)(160 + 0.5) = 160.
     */
    private int blendColor(@ColorInt int source, int statusBarAlpha) {
        if (statusBarAlpha == 0) {
            return source;
        }
        float alpha = 1 - statusBarAlpha / 255f;
        int red = source >> 16 & 0xff;
        int green = source >> 8 & 0xff;
        int blue = source & 0xff;
        red = (int) (red * alpha + 0.5);
        green = (int) (green * alpha + 0.5);
        blue = (int) (blue * alpha + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
