/*
 * Replaces two helper methods with Around advice that never proceeds. setColorForSwipeBack colours
 * the status-bar area. A CoordinatorLayout root, or the coordinator that CcsMainActivity exposes,
 * gets a status-bar background colour. Any other root gets top padding equal to the status-bar
 * height and a background colour on the content view. In every case the window is then made
 * transparent. isUpDateActivity returns true only for four activity types.
 */
package com.drarezo.aop;

import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.drarezo.activity.CcsMainActivity;
import com.drarezo.activity.CcsModuleWebActivity;
import card.ui.StatusBarUtil;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.me.activity.AboutActivity;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class StatusBarUtilAspect {
    public static StatusBarUtilAspect perSingletonInstance = null;
    private static Throwable initFailureCause;

    private static void postClinit() {
        perSingletonInstance = new StatusBarUtilAspect();
    }

    public static StatusBarUtilAspect aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com.drarezo.aop.StatusBarUtilAspect", initFailureCause);
        }
        return perSingletonInstance;
    }

    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    static {
        try {
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    @Around("execution(* com.branoro.web.plugin.MideaCommonPlugin.setColorForSwipeBack(..))")
    public void setColorForSwipeBack(ProceedingJoinPoint joinPoint) {
        // Treats the advised call's arguments as (Activity, Integer color).
        Activity activity = (Activity) joinPoint.getArgs()[0];
        Integer statusBarColor = (Integer) joinPoint.getArgs()[1];
        // android.R.id.content holds the layout set by setContentView; its first child is the
        // activity's own root view, or null when none has been set.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity); //获取状态栏高度
        if (rootView != null) {
            // CcsMainActivity takes the coordinator branch even when its root is not a
            // CoordinatorLayout. If its coordinator is null, no colour is applied, but the window
            // is still made transparent.
            if (rootView instanceof CoordinatorLayout || activity instanceof CcsMainActivity) {
                CoordinatorLayout coordinator = null;
                if (rootView instanceof CoordinatorLayout) {
                    coordinator = (CoordinatorLayout) rootView;
                } else {
                    coordinator = ((CcsMainActivity) activity).getCoordinatorLayout();
                }
                if (coordinator != null) {
                    coordinator.setStatusBarBackgroundColor(StatusBarUtil.calculateStatusColor(statusBarColor, 0));
                }
            } else {
                // Padding the content view by the status-bar height keeps the layout below the bar
                // once the window is transparent, and the padded strip shows the content view's
                // background colour.
                contentView.setPadding(0, statusBarHeight, 0, 0);
                contentView.setBackgroundColor(StatusBarUtil.calculateStatusColor(statusBarColor, 0));
            }
        } else {
            contentView.setPadding(0, statusBarHeight, 0, 0);
            contentView.setBackgroundColor(StatusBarUtil.calculateStatusColor(statusBarColor, 0));
        }

        // Runs in every branch, after the colour has been applied.
        StatusBarUtil.setTransparentForWindow(activity);
    }

    @Around("execution(* com.drarezo.main.MainHelper.isUpDateActivity(..))")
    public boolean isUpDateActivity(ProceedingJoinPoint joinPoint) {
        Activity activity =(Activity) joinPoint.getArgs()[0];
        // The original implementation is skipped; only these four activity types, including their
        // subclasses through instanceof, return true.
        if (activity instanceof MainActivity || activity instanceof AboutActivity || activity instanceof CcsModuleWebActivity || activity instanceof CcsMainActivity) {
            return true;
        }
        return false;
    }

}
