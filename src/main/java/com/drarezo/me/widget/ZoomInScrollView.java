package com.drarezo.me.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A scroll view whose top can be pulled down: while pulled at the top it reports how far (half the
 * finger's way, in pixels) so the header can follow, and reports 0 when released.
 */
public class ZoomInScrollView extends NestedScrollView {

    public interface OnZoomListener {
        void onZoom(float scrollY);
    }

    public OnZoomListener onZoomListener;
    private float startY = -1;

    public ZoomInScrollView(Context context) {
        super(context);
    }

    public ZoomInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomInScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.onZoomListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0) {
                    if (startY < 0) {
                        startY = ev.getY();
                    }
                    float pulled = (ev.getY() - startY) / 2;
                    if (pulled > 0) {
                        if (onZoomListener != null) {
                            onZoomListener.onZoom(pulled);
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startY >= 0 && onZoomListener != null) {
                    onZoomListener.onZoom(0);
                }
                startY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
