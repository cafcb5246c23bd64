package com.drarezo.session.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Page of the image viewer that can be dragged vertically to close it: while dragged it follows the
 * finger and shrinks, reporting how far the drag has gone (0..1); released past a fifth of its height
 * it asks to be dismissed, else it springs back and reports a cancel.
 */
public class DismissFrameLayout extends FrameLayout {

    public interface OnDismissListener {
        void onCancel();

        void onDismiss();

        void onDismissProgress(float percent);
    }

    private static final float DISMISS_FRACTION = 0.2f;

    private final int touchSlop;
    private OnDismissListener dismissListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public DismissFrameLayout(Context context) {
        this(context, null);
    }

    public DismissFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (ev.getPointerCount() == 1 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getRawY() - downY;
        float percent = getHeight() == 0 ? 0 : Math.min(1f, Math.abs(dy) / getHeight());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setTranslationX(ev.getRawX() - downX);
                setTranslationY(dy);
                float scale = 1f - percent / 2;
                setScaleX(scale);
                setScaleY(scale);
                if (dismissListener != null) {
                    dismissListener.onDismissProgress(percent);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && percent > DISMISS_FRACTION) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                } else {
                    animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).start();
                    if (dismissListener != null) {
                        dismissListener.onCancel();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
