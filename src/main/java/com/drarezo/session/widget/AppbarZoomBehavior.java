/*
 * Lets an AppBarLayout be pulled down past its laid-out height, scaling a child tagged "zoomView"
 * and stretching the bar's bottom edge, then restores both on release. A pull can come as a nested
 * pre-scroll from a scrolling sibling or as raw touches on the bar itself. Both paths feed
 * applyZoom, which accumulates pullDistance and derives the scale and the bottom from it.
 * restoreZoom resets these, animated unless a fling marked the release as not animated. Each new
 * bottom is reported through ZoomListener, and the fields are captured again on every layout pass.
 */
package com.drarezo.session.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class AppbarZoomBehavior extends AppBarLayout.Behavior {

    /**
     * At this pull distance in pixels the scale reaches its cap of 2.0.
     */
    public static final float MAX_PULL_DISTANCE = 500f;

    public ValueAnimator restoreAnimator;

    /**
     * headerHeight is the rest height taken at layout; targetBottom is the last bottom set by
     * applyZoom and the start point of the restore animation.
     */
    public int headerHeight;
    public int zoomViewHeight;
    public int targetBottom;
    /**
     * Accumulated downward pull in pixels, capped at MAX_PULL_DISTANCE.
     */
    public float pullDistance;
    public float zoomScale;
    public ImageView zoomView;
    public float touchStartY;
    /**
     * Set true when each nested scroll starts, and false by a fling faster than 100.
     */
    public boolean animateOnRelease;
    public ZoomListener zoomListener;

    public AppbarZoomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public ZoomListener getZoomListener() {
        return zoomListener;
    }

    /**
     * Runs on every layout; turning off clipChildren lets the scaled zoom view draw outside the
     * bar's bounds.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initZoomView(AppBarLayout abl) {
        //不裁剪子view
        abl.setClipChildren(false);

        headerHeight = abl.getHeight();

        zoomView = abl.findViewWithTag("zoomView");
        if (zoomView != null) {
            // When no tagged view exists, zoomView is null and zoomViewHeight keeps its previous
            // value.
            zoomViewHeight = zoomView.getHeight();
        }

        abl.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Positive when the finger is below the press point; each move passes the
                    // whole distance since the press, so moves at 60 then 80 raise pullDistance to
                    // 140.
                    float dis = event.getRawY() - touchStartY;
                    // The finger must have moved down more than 50 px before a drag counts as a zoom.
                    // The touch is consumed only in that case.
                    if (dis > 50) {
                        applyZoom(abl, -(int) dis);
                        return true;
                    }
                    return false;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Release or cancel always asks for a restore, which does nothing unless a
                    // pull is active.
                    touchStartY = 0;
                    restoreZoom(abl);
                    break;
            }

            return false;
        });
    }

    private void restoreZoom(AppBarLayout abl) {
        if (pullDistance > 0) {
            // Cleared first so a second restore call does nothing.
            pullDistance = 0;

            if (animateOnRelease) {
                // Scale animates from zoomScale back to 1 over 200 ms, and the bottom moves
                // linearly; for example, targetBottom 700, headerHeight 600 and fraction 0.5 give
                // 650.
                restoreAnimator = ValueAnimator.ofFloat(zoomScale, 1.0f).setDuration(200);
                restoreAnimator.addUpdateListener(animation -> {
                    float val = (float) animation.getAnimatedValue();
                    zoomView.setScaleX(val);
                    zoomView.setScaleY(val);

                    setHeaderBottom(abl, (int) (targetBottom - (targetBottom - headerHeight) * animation.getAnimatedFraction()));
                });
                restoreAnimator.start();

            } else {
                // A fling release snaps straight back without animation.
                zoomView.setScaleX(1.0f);
                zoomView.setScaleY(1.0f);
                setHeaderBottom(abl, headerHeight);
            }
        }
    }

    private void setHeaderBottom(AppBarLayout abl, int bottom) {
        // setBottom moves the edge without a layout pass, so listeners are told the new bottom
        // directly.
        abl.setBottom(bottom);

        if (zoomListener != null) {
            zoomListener.onZoomChanged(abl, bottom);
        }
    }

    private void applyZoom(AppBarLayout abl, int dis) {
        // A downward pull arrives as a negative dis, so it adds to pullDistance, while a positive
        // dy while stretched reduces it.
        pullDistance += -dis;

        pullDistance = Math.min(pullDistance, MAX_PULL_DISTANCE);

        // Example: headerHeight 600, zoomViewHeight 400 and pullDistance 250 give scale 1.5 and
        // bottom 600 + 200 × 0.5 = 700; the height is halved with integer division.
        zoomScale = Math.max(1.0f, 1.0f + pullDistance / MAX_PULL_DISTANCE);
        zoomView.setScaleX(zoomScale);
        zoomView.setScaleY(zoomScale);

        targetBottom = headerHeight + ((int) (zoomViewHeight / 2 * (zoomScale - 1.0f)));

        setHeaderBottom(abl, targetBottom);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {

        boolean retval = super.onLayoutChild(parent, abl, layoutDirection);

        // Runs after the superclass layout so the measured heights are final.
        initZoomView(abl);

        return retval;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Accepts every nested scroll, whatever its axis.
        animateOnRelease = true;
        return true;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl,
                                  View target, int dx, int dy, int[] consumed, int type) {

        // A downward touch scroll at or past rest height zooms without consuming dy; an upward
        // scroll while stretched consumes dy so the content stays still while the bar shrinks;
        // otherwise normal collapsing runs, except during the restore animation.
        if (zoomView != null && abl.getBottom() >= headerHeight &&
                dy < 0 && type == ViewCompat.TYPE_TOUCH) {
            applyZoom(abl, dy);
        } else if (zoomView != null && abl.getBottom() > headerHeight &&
                dy > 0 && type == ViewCompat.TYPE_TOUCH) {
            consumed[1] = dy;
            applyZoom(abl, dy);
        } else if (restoreAnimator == null || !restoreAnimator.isRunning()) {
            super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {

        // Restores before the superclass finishes the nested scroll.
        restoreZoom(abl);

        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        if (velocityY > 100) {
            animateOnRelease = false;
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * Called with the new bottom after every change, including each animation frame.
     */
    public interface ZoomListener {
        void onZoomChanged(AppBarLayout abl, int bottom);
    }
}
