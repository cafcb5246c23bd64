package com.branoro.commonui.widget.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * One app-wide float window shown over the screens through the WindowManager overlay. Built by
 * {@link #with(Context)}; {@link #get()} returns it once built.
 */
public class FloatWindow {

    /** Screen dimension a position ratio refers to. */
    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;

    /** Move types: fixed, free drag, drag then slide to the nearest side. */
    public static final int MOVE_FIXED = 0;
    public static final int MOVE_ACTIVE = 2;
    public static final int MOVE_SLIDE = 3;

    private static FloatWindow sInstance;

    private final Builder mB;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final View.OnTouchListener mDragTouchListener;
    private boolean mAdded;
    private boolean mShowing;
    private int mStarted;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static FloatWindow get() {
        return sInstance;
    }

    private FloatWindow(Builder b) {
        mB = b;
        mWindowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.x = b.x;
        mParams.y = b.y;
        mDragTouchListener = new DragTouchListener();
        if (!b.desktopShow && b.context instanceof Application) {
            ((Application) b.context).registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    public View getView() {
        return mB.view;
    }

    /** Moves the window with the finger; the views inside the window use it as their touch listener. */
    public View.OnTouchListener getDragTouchListener() {
        return mDragTouchListener;
    }

    public void show() {
        if (mShowing) {
            return;
        }
        if (!canDrawOverlays()) {
            if (mB.permissionListener != null) {
                mB.permissionListener.onFail();
            }
            return;
        }
        if (mB.permissionListener != null) {
            mB.permissionListener.onSuccess();
        }
        if (!mAdded) {
            mWindowManager.addView(mB.view, mParams);
            mAdded = true;
        }
        mB.view.setVisibility(View.VISIBLE);
        mShowing = true;
        if (mB.viewStateListener != null) {
            mB.viewStateListener.onShow();
        }
    }

    public void hide() {
        if (!mShowing) {
            return;
        }
        mB.view.setVisibility(View.INVISIBLE);
        mShowing = false;
        if (mB.viewStateListener != null) {
            mB.viewStateListener.onHide();
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mB.context);
    }

    private void updatePosition(int x, int y) {
        mParams.x = x;
        mParams.y = y;
        if (mAdded) {
            mWindowManager.updateViewLayout(mB.view, mParams);
        }
        if (mB.viewStateListener != null) {
            mB.viewStateListener.onPositionUpdate(x, y);
        }
    }

    private class DragTouchListener implements View.OnTouchListener {
        private float downX, downY, lastX, lastY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mB.moveType == MOVE_FIXED) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    float dy = event.getRawY() - lastY;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    int slop = android.view.ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (!moved && Math.abs(lastX - downX) < slop && Math.abs(lastY - downY) < slop) {
                        break;
                    }
                    moved = true;
                    updatePosition(mParams.x + (int) dx, mParams.y + (int) dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (moved && mB.moveType == MOVE_SLIDE) {
                        slideToSide();
                    }
                    if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return true;
                default:
                    break;
            }
            return moved;
        }
    }

    /** After a drag the window slides to the nearer side of the screen, keeping the side margins. */
    private void slideToSide() {
        int screenWidth = screen(mB.context, WIDTH);
        int width = mB.view.getWidth();
        int startX = mParams.x;
        int endX = startX + width / 2 < screenWidth / 2
                ? mB.slideLeftMargin : screenWidth - width - mB.slideRightMargin;
        ValueAnimator animator = ValueAnimator.ofInt(startX, endX);
        animator.setDuration(mB.moveDuration);
        if (mB.moveInterpolator != null) {
            animator.setInterpolator(mB.moveInterpolator);
        }
        animator.addUpdateListener(a -> updatePosition((int) a.getAnimatedValue(), mParams.y));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mB.viewStateListener != null) {
                    mB.viewStateListener.onMoveAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mB.viewStateListener != null) {
                    mB.viewStateListener.onMoveAnimEnd();
                }
            }
        });
        animator.start();
    }

    /** Hides the window while no screen of the app is started, and shows it again on return. */
    private class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        private boolean hiddenByBackground;

        @Override
        public void onActivityStarted(Activity activity) {
            mStarted++;
            if (mStarted == 1 && hiddenByBackground) {
                hiddenByBackground = false;
                show();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStarted--;
            if (mStarted == 0 && mShowing) {
                hiddenByBackground = true;
                hide();
                if (mB.viewStateListener != null) {
                    mB.viewStateListener.onBackToDesktop();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    static int screen(Context context, int which) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return which == WIDTH ? dm.widthPixels : dm.heightPixels;
    }

    public static class Builder {
        final Context context;
        View view;
        int x, y;
        int moveType = MOVE_SLIDE;
        int slideLeftMargin, slideRightMargin;
        long moveDuration = 300;
        TimeInterpolator moveInterpolator;
        ViewStateListener viewStateListener;
        PermissionListener permissionListener;
        boolean desktopShow = true;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** x as a ratio of the screen's width or height ({@link #WIDTH}/{@link #HEIGHT}). */
        public Builder setX(int screenType, float ratio) {
            this.x = (int) (screen(context, screenType) * ratio);
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            this.y = (int) (screen(context, screenType) * ratio);
            return this;
        }

        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.moveDuration = duration;
            this.moveInterpolator = interpolator;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.viewStateListener = listener;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        public Builder setDesktopShow(boolean show) {
            this.desktopShow = show;
            return this;
        }

        public void build() {
            if (sInstance == null) {
                sInstance = new FloatWindow(this);
            }
        }
    }
}
