/*
 * Reads display heights and uses the difference between them to detect a navigation bar appearing
 * or disappearing. getHeight uses Display.getMetrics, which can be smaller than the physical
 * screen, while getRealHeight uses getRealMetrics on API 17 and above. setNavigationListener
 * compares the root view's height with the real height on each layout pass and notifies show or
 * hide.
 */
package com.branoro.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.branoro.ConnectApplication;

public class ScreenUtils {

    public static int getHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)
                ConnectApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getRealHeight() {
        WindowManager windowManager = (WindowManager)
                ConnectApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
        } else {
            display.getMetrics(dm);
        }
        return dm.heightPixels;
    }

    //监听虚拟导航栏 显示和隐藏
    public static void setNavigationListener(View root, NavigationListener navigationListener) {
        // When the two heights already match at registration time, no layout listener is added at
        // all.
        if (root == null || navigationListener == null || getRealHeight() == getHeight()) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout with a non-zero height always triggers a callback.
            private int lastHeight;
            @Override
            public void onGlobalLayout() {
                int height = root.getHeight();
                // Callbacks fire only when the root height changes, not on every layout pass.
                if (lastHeight != height) {
                    lastHeight = height;
                    // A root as tall as the real screen means hide, anything else means show: with
                    // a real height of 2400, a 2400 root calls hide() and a 2280 root calls
                    // show().
                    if (height == getRealHeight()) {
                        if (navigationListener != null) {
                            navigationListener.hide();
                        }
                    } else {
                        if (navigationListener != null) {
                            navigationListener.show();
                        }
                    }
                }
            }
        });
    }

    public interface NavigationListener {
        void show();
        void hide();
    }

    public static int getScreenWidth(Context context) {
        // Reads the given context's resource metrics, unlike getHeight, which goes through the
        // application's WindowManager.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
