/*
 * A ScrollView that forwards every scroll change to an optional listener and detects when
 * scrolling settles after the finger lifts. On ACTION_UP, startScrollerTask records the current
 * scroll Y, posts scrollerTask after newCheck milliseconds, and reports onScrollStart. The task
 * compares the new scroll Y with the recorded one. It either reports onScrollStopped or records
 * the new value and posts itself again, polling until two readings match. Helpers report whether
 * the view is at its top or bottom and whether a given child is partly on screen.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class MideaScrollView extends ScrollView {
    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnScrollListener {
        void onScrollStart();

        void onScrollStopped();
    }

    public static final String TAG = MideaScrollView.class.getSimpleName();

    /**
     * Scroll Y taken at the previous poll. startScrollerTask writes it and the runnable reads and
     * updates it.
     */
    public int initialPosition;
    public Runnable scrollerTask;
    /**
     * Delay between polls in milliseconds, since postDelayed takes milliseconds; the default is
     * 100.
     */
    public int newCheck = 100;

    public OnScrollListener onScrollListener;
    public OnScrollChangedListener onScrollChangedListener;

    public MideaScrollView(Context context) {
        this(context, null);
    }

    public MideaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the polling runnable. Both constructors call it, so scrollerTask exists before any
     * touch can start polling.
     */
    public void init() {
        scrollerTask = new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);

                int newPosition = MideaScrollView.this.getScrollY();
                // An unchanged position across one interval counts as stopped. For example,
                // readings of 400 then 400 report stopped, while 400 then 520 store 520 and poll
                // again.
                if (initialPosition - newPosition == 0) {// has stopped

                    if (onScrollListener != null) {

                        onScrollListener.onScrollStopped();
                    }

                } else {
                    initialPosition = MideaScrollView.this.getScrollY();
                    MideaScrollView.this.postDelayed(scrollerTask, newCheck);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        };

    }

    /**
     * The bottom of the last child plus bottom padding, minus the view height, is the largest
     * scroll offset. For example, a child bottom of 2000 with no padding and a height of 800 gives
     * at-bottom only when scrollY is exactly 1200. The view needs at least one child.
     */
    public boolean isAtBottom() {
        return MideaScrollView.this.getScrollY() == MideaScrollView.this
                .getChildAt(MideaScrollView.this.getChildCount() - 1)
                .getBottom()
                + getPaddingBottom() - MideaScrollView.this.getHeight();
    }

    public boolean isAtTop() {
        return getScrollY() <= 0;
    }

    /**
     * Returns false for null. Otherwise the result is whatever getLocalVisibleRect reports about
     * any part of the child being visible. That call overwrites the rect filled by getHitRect.
     */
    public boolean isChildVisible(View child) {
        if (child == null) {
            return false;
        }
        Rect rect = new Rect();
        this.getHitRect(rect);
        if (child.getLocalVisibleRect(rect)) {
            return true;
        }
        return false;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Only ACTION_UP starts the stop detection, because a fling keeps scrolling after the finger
     * lifts. Every event, including ACTION_UP, still goes to the superclass for normal scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                startScrollerTask();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * The first poll is posted before onScrollStart fires, so onScrollStopped can come no sooner
     * than one interval later.
     */
    public void startScrollerTask() {

        initialPosition = getScrollY();
        MideaScrollView.this.postDelayed(scrollerTask, newCheck);

        if (onScrollListener != null) {

            onScrollListener.onScrollStart();
        }
    }
}
