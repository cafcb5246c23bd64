/*
 * Switches status-bar icons between dark and light. It tries vendor window flags through
 * reflection, then falls back to the platform light-status-bar flag. enableDarkStatusBar and
 * clearDarkStatusBar try MIUI, then Meizu, then the API 23 flag, and return an int code for the
 * first route that succeeded. applyStatusBarMode and restoreStatusBarMode take that code later and
 * repeat the dark or light setting without probing again. Code 0 means nothing worked or the
 * device is below API 19.
 */
package card.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * 设置魅族状态栏深色浅色模式
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = false;

        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag field is static, so it is read with a null target; meizuFlags is read
                // from this window's own LayoutParams.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Example: bit 4 and value 1 give 5 when dark and 1 when light, and all other bits
                // are left as they were.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes pushes the changed LayoutParams back to the window. Any reflection
                // failure lands in the catch and leaves the result false.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * 设置小米状态栏深色浅色模式
     *
     * @param activity 需要设置的activity
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    @SuppressWarnings("unchecked")
    public static boolean setMiuiDarkMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag is a static field, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Both calls pass darkModeFlag as the second argument. The first argument is the
                // flag itself to turn dark text on, or 0 to turn it off.
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;

            } catch (Exception e) {
                // If the MIUI class, field or method is missing, the method returns false here, so
                // the platform flag step below is never reached.
                return false;
            }
            try {
                // 同时通过系统 API 设置状态栏图标颜色
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (dark) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * 清除暗状态栏
     * @param activity 当前激活的活动
     * @return 当前状态栏模式：0 不受支持的状态栏模式，无法更改；1 MIUI 模式；2 魅族模式；3 Android 状态模式。
     */
    public static int clearDarkStatusBar(Activity activity) {
        int currentStatusBarMode = 0; // 0：不受支持的状态栏模式，无法更改，1：MIUI模式；2：Meizu模式；3：Android状态模式；
        // Order matters: the first route that reports success wins, and its code is the one
        // restoreStatusBarMode later expects.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiDarkMode(activity, false)) {
                currentStatusBarMode = 1;
            } else if (setMeizuDarkIcon(activity.getWindow(), false)) {
                currentStatusBarMode =2;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // SYSTEM_UI_FLAG_VISIBLE clears the light-status-bar and layout flags together.
                // This route has no success check, so it always yields code 3.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                currentStatusBarMode = 3;
            }
        }
        return currentStatusBarMode;
    }


    /**
     * 恢复状态条模式
     * @param activity 当前激活的活动
     * @param currentStatusBarMode 状态条模式
     */
    public static void restoreStatusBarMode(Activity activity, int currentStatusBarMode) {
        // Codes other than 1, 2 and 3 change nothing, and the results of the reflective calls are
        // ignored here.
        if (currentStatusBarMode == 1) {
            setMiuiDarkMode(activity, false);
        } else if (currentStatusBarMode == 2) {
            setMeizuDarkIcon(activity.getWindow(), false);
        } else if (currentStatusBarMode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }


    /**
     * 启用黑状态条模式
     * @param activity 当前激活的活动
     * @return 状态条新模式：0 不受支持的状态栏模式，无法更改；1 MIUI 模式；2 魅族模式；3 Android 状态模式。
     */
    public static int enableDarkStatusBar(Activity activity) {
        int newStatusBarMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if(setMiuiDarkMode(activity, true)) {   // 小米模式
                newStatusBarMode = 1;
            } else if (setMeizuDarkIcon(activity.getWindow(), true)) {
                newStatusBarMode = 2;               // 魅族模式
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);    // 设置ANDROID状态模式
                newStatusBarMode = 3;
            }
        }
        return newStatusBarMode;
    }

    /**
     * 应用状态栏模式
     * @param activity 当前启动的活动
     * @param newStatusBarMode 新的状态栏模式
     */
    public static void applyStatusBarMode(Activity activity, int newStatusBarMode) {
        if (newStatusBarMode == 1) {
            setMiuiDarkMode(activity, true);
        } else if (newStatusBarMode == 2) {
            setMeizuDarkIcon(activity.getWindow(), true);
        } else if (newStatusBarMode == 3) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
