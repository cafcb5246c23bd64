/*
 * A ViewPager that advances through banner pages on a timer and keeps a row of indicator dots in
 * step with the shown page. BannerViewOneAdapter calls onDataChange when it is attached and on
 * each data change. That call rebuilds the dots and, when initial gave a nonzero interval and
 * there are at least two pages, installs a fixed-duration scroller and starts a self-reposting
 * AutoScrollTask. Touches pause the timer and lifting a finger resumes it. Positions are reduced
 * modulo the page count into curIndex, which drives the dot highlighting. Taps confirmed by the
 * gesture detector reach the listener set with setMyOnClickListener.
 */
package com.branoro.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class BannerViewOne extends ViewPager implements BannerViewOneAdapter.OnDataChangeListener {
    /**
     * Null until initial runs; onTouchEvent skips it then, so no taps reach the click listener.
     */
    public GestureDetector gDetector;
    /**
     * X of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    public float mLastMotionX;
    public final int MOVE_LIMITATION = 20;

    /**
     * Milliseconds between automatic page advances; 0 keeps onDataChange from starting the timer.
     */
    public int mScrollTime = 0;
    /**
     * Non-null only while a task is queued, which lets startTimer avoid posting a second one.
     */
    public AutoScrollTask mTask;
    /**
     * Both hold positions already reduced modulo the page count; oldIndex is the dot currently
     * highlighted.
     */
    public int oldIndex = 0, curIndex = 0;
    /**
     * Checked by AutoScrollTask before each advance; once false the task stops reposting itself.
     */
    public boolean turning = false;

    /**
     * Container for the dots; when null, no indicators are built.
     */
    public LinearLayout _ovalLayout;
    public int _ovalLayoutId, _ovalLayoutItemId, _focusedId, _normalId;

    public View.OnClickListener clickListener;

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            callListener();
            return false;
        }
    }

    public BannerViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onDataChange reads mScrollTime, so call this before attaching the adapter or setting items
     * if the timer should start.
     */
    public void initial(int time) {
        gDetector = new GestureDetector(getContext(), new TapGestureListener());
        mScrollTime = time;
    }

    private void callListener() {
        if (this.clickListener == null) return;
        // Takes the page currently shown in the middle of the pager from its own children.
        curIndex = getCurrentItem() % getAdapter().getCount();
        View view = null;
        // centerX is in scroll coordinates, like the children's left and right. Example: width
        // 1000 and scrollX 2000 give centerX 2500, which picks the child spanning 2000 to 3000.
        int centerX = getScrollX() + getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLeft() <= centerX && centerX < child.getRight()) {
                view = child;
                break;
            }
        }
        // view is null if no child covers the center, and the listener receives that null.
        this.clickListener.onClick(view);
    }

    public void setMyOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Builds one dot per page, only when there are at least two pages, and highlights the first;
     * with fewer pages the dot row is hidden.
     */
    private void loadOvalLayout() {
        if (_ovalLayout != null && getAdapter().getCount() > 1) {
            _ovalLayout.setVisibility(VISIBLE);
            _ovalLayout.removeAllViews();    //清除所有的点
            LayoutInflater inflater = LayoutInflater.from(getContext());
            int count = getAdapter().getCount();
            for (int i = 0; i < count; i++) {  //动态加点
                View view = inflater.inflate(this._ovalLayoutId, null);
                _ovalLayout.addView(view);
            }
            _ovalLayout.getChildAt(0).findViewById(_ovalLayoutItemId).setBackgroundResource(_focusedId);
            setOnChangeSelected(new setOnBannerChangeListener() {
                @Override
                public void onChangeSelected(int index) {
                    // Resets the previously focused dot to the normal background and focuses the
                    // new one.
                    curIndex = index;
                    _ovalLayout.getChildAt(oldIndex).findViewById(_ovalLayoutItemId).setBackgroundResource(_normalId);
                    _ovalLayout.getChildAt(curIndex).findViewById(_ovalLayoutItemId).setBackgroundResource(_focusedId);
                    oldIndex = curIndex;
                }
            });
        } else if (_ovalLayout != null) {
            _ovalLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onDataChange() {
        loadOvalLayout();
        if (mScrollTime == 0 || getAdapter().getCount() <= 1) {
            return;
        }
        // Replaces the pager's scroller so every page change, manual or timed, animates over 500
        // ms.
        DurationScroller dScroller = new DurationScroller(getContext());
        dScroller.installOn(this, 500);
        startTimer();

        // Any action other than ACTION_UP, including ACTION_CANCEL, stops the timer. Returning
        // false leaves the event to the pager's own handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startTimer();
                } else {
                    stopTimer();
                }
                return false;
            }
        });
    }

    /**
     * Holds the banner weakly, so the queued runnable does not by itself keep the view reachable.
     */
    public static class AutoScrollTask implements Runnable {
        public final WeakReference<BannerViewOne> reference;

        public AutoScrollTask(BannerViewOne view) {
            this.reference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            BannerViewOne banner = this.reference.get();
            // Example: on page 2 of 3, setCurrentItem(3) goes through the override to 3 % 3 = 0,
            // so the banner wraps to the first page.
            if (banner != null && banner.turning && banner.getAdapter() != null && banner.getAdapter().getCount() > 0) {
                banner.setCurrentItem(banner.getCurrentItem() + 1);
                banner.postDelayed(banner.mTask, banner.mScrollTime);
            }
        }
    }

    public void setOvalLayout(LinearLayout layout, int layoutId, int ovalLayoutItemId, int focusedId, int normalId) {
        _ovalLayout = layout;
        _ovalLayoutId = layoutId;
        _ovalLayoutItemId = ovalLayoutItemId;
        _focusedId = focusedId;
        _normalId = normalId;
    }

    /**
     * turning is set on every call, but a task is posted only when none is pending, so repeated
     * ACTION_UP events do not stack tasks.
     */
    private void startTimer() {
        turning = true;
        if (mTask == null) {
            mTask = new AutoScrollTask(this);
            postDelayed(mTask, mScrollTime);
        }
    }

    private void stopTimer() {
        if (mTask != null) {
            turning = false;
            // drop the task so the next startTimer() posts a new one
            removeCallbacks(mTask);
            mTask = null;
        }
    }

    public int getCurIndex() {
        return curIndex;
    }

    /**
     * Ignores the duration ViewPager asks for and always uses its own duration field.
     */
    public class DurationScroller extends Scroller {
        public int duration = 500;

        public DurationScroller(Context context) {
            super(context);
        }

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * Writes itself into ViewPager's private mScroller field by reflection. If that fails, the
         * exception is swallowed and the default scroller stays.
         */
        public void installOn(ViewPager viewPager, int duration) {
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                setDuration(duration);
                field.set(viewPager, this);
            } catch (Exception e) {
                //ignore
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    /**
     * When the pager or a child consumes the event, ancestors are asked not to intercept it, so an
     * outer scrolling container does not take over the swipe.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean cb = super.dispatchTouchEvent(ev);
        if (cb) {
            this.requestDisallowInterceptTouchEvent(true);
        }
        return cb;
    }

    @Override
    public void setCurrentItem(int item) {
        // Wraps the target into the adapter's range; with 5 pages, item 5 becomes 0.
        super.setCurrentItem(item % getAdapter().getCount());
    }

    /**
     * Adds a new listener on each call instead of replacing earlier ones.
     */
    public void setOnChangeSelected(final setOnBannerChangeListener changeListener) {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reduces the pager's position into the adapter's range before notifying the
                // listener.
                curIndex = position % getAdapter().getCount();
                if (changeListener != null) {
                    changeListener.onChangeSelected(curIndex);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Receives every touch event first, even when the adapter has no pages.
     */
    public interface OnTouchEventDelegate {
        void onTouchEvent(MotionEvent event);
    }

    public OnTouchEventDelegate onTouchEventDelegate;

    public void setOnTouchEventDelegate(OnTouchEventDelegate delegate) {
        this.onTouchEventDelegate = delegate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnTouchEventDelegate tmp = this.onTouchEventDelegate;
        if (tmp != null) tmp.onTouchEvent(event);
        if (getAdapter().getCount() < 1) {
            return super.onTouchEvent(event);
        }
        if (gDetector != null) gDetector.onTouchEvent(event);

		// Uses getAction rather than the masked action, so multi-pointer events fall to the
		// default branch.
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_UP:
				// A lift within 20 px of the press is left to the tap detector; the pager still
				// receives it so any drag can settle.
				if (Math.abs(x - mLastMotionX) < MOVE_LIMITATION) {
					super.onTouchEvent(event);
					return false;
				}
				break;
			default:
				break;
		}
        return super.onTouchEvent(event);
    }

    public interface setOnBannerChangeListener {
        void onChangeSelected(int index);
    }
}
