/*
 * A FrameLayout that stacks a progress header under a RecyclerView and turns a downward drag at
 * the top of the list into a load-more request. While the first item is fully visible, dragging
 * down translates the list by a damped distance and grows the header to fill the gap. Releasing at
 * or past the header height sets the refreshing state and eases the list back toward the header
 * height. It then records the item count and calls onPullDownLoadMore. The listener must later
 * call onRefreshComplete, which clears the translation and scrolls past any added items. A shorter
 * release eases the list back to zero and hides the header.
 */
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The Class PullToLoadMoreRecyclerView.
 */

public class PullToLoadMoreRecyclerView extends FrameLayout {

    /**
     * Status values shared by this view and RefreshProgressHeader. A pull moves through pull,
     * release, refreshing and finish, then returns to pull.
     */
    public static final int REFRESH_STATUS_PULL_REFRESH = 0;

    public static final int REFRESH_STATUS_RELEASE_REFRESH = 1;

    public static final int REFRESH_STATUS_REFRESHING = 2;

    public static final int REFRESH_STATUS_REFRESH_FINISH = 3;

    public RefreshProgressHeader mRefreshProgressHeader;

    public OnRefreshListener mOnRefreshListener;

    public RecyclerView mRecyclerView;

    /**
     * A factor of 5 gives 1-(1-x)^10, which damps the drag distance and shapes both return
     * animations.
     */
    public DecelerateInterpolator mInterpolator = new DecelerateInterpolator(5);

    /**
     * Adapter item count captured just before onPullDownLoadMore. completeBackToTop subtracts it
     * from the new count to find how many items were added.
     */
    public int mLastCount = 0;

    /**
     * Measured height from the first positive measure; later measures leave it unchanged. It is
     * the divisor in the drag damping.
     */
    public int mHeight;

    /**
     * Pull distance in pixels needed to trigger loading. It also caps the easing in
     * upToMiddleAnim.
     */
    public int mHeaderHeight;

    /**
     * Y of the ACTION_DOWN that began the gesture. Both intercept and touch handling measure drag
     * offsets from it.
     */
    public float mStartY;

    public float mCurY;

    /**
     * List translation when onRefreshComplete runs, used as the pixel offset when scrolling past
     * the new items.
     */
    public float mLastTranslationY = 0;

    /**
     * True from a release past the threshold until completeBackToTop. While set, every touch is
     * intercepted and handed to the default handler.
     */
    public boolean mIsRefreshing;

    public int mRefreshStatus = REFRESH_STATUS_PULL_REFRESH;

    /**
     * Instantiates a new pull to load more recycler view.
     *
     * @param context the context
     */
    public PullToLoadMoreRecyclerView(final Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new pull to load more recycler view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public PullToLoadMoreRecyclerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new pull to load more recycler view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public PullToLoadMoreRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * Adds the header view.
     *
     * @param context the context
     */
    private void addHeaderView(final Context context) {
        // The header takes its height from its own 50dp value, replacing the one set in init. It
        // is added first, so the list added later draws over it until translated down.
        mRefreshProgressHeader = new RefreshProgressHeader(context);
        mHeaderHeight = (int) mRefreshProgressHeader.getHeaderHeight();
        super.addView(mRefreshProgressHeader, new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    /**
     * Can child scroll up.
     *
     * @return true, if successful
     */
    private boolean canChildScrollUp() {
        if (mRecyclerView == null) {
            return false;
        } else {
            // A negative direction asks whether the list can still scroll toward its start, so
            // false means it is already at the top.
            return mRecyclerView.canScrollVertically(-1);
        }
    }

    /**
     * Complete back to top.
     */
    private void completeBackToTop() {
        mRecyclerView.setTranslationY(0);
        // For example, 20 items before loading and 30 after give 10. Position 10, the item that
        // was first before loading, is then placed mLastTranslationY pixels from the top. Requires
        // an adapter and a LinearLayoutManager. Nothing scrolls when no items were added.
        int diffCtn = (mRecyclerView.getAdapter().getItemCount() - mLastCount);
        if (diffCtn > 0) {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(diffCtn, (int) mLastTranslationY);
        }
        mIsRefreshing = false;
    }

    /**
     * Dip2px.
     *
     * @param context  the context
     * @param dipValue the dip value
     * @return the int
     */
    public static int dip2px(final Context context, final float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 50dp at density 2.75 gives 137.5 +
        // 0.5 = 138.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Init.
     *
     * @param context the context
     * @param attrs   the attrs
     * @param defStyle the def style
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        mHeaderHeight = dip2px(getContext(), 50);
        addHeaderView(context);

        // The list reuses this view's attributes and is added after the header, so it sits above
        // the header in the frame.
        mRecyclerView = new RecyclerView(context, attrs);
        super.addView(mRecyclerView, new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Checks if is ready for pull start.
     *
     * @return true, if is ready for pull start
     */
    private boolean isReadyForPullStart() {
        // Only a LinearLayoutManager whose first item is completely visible allows a pull; other
        // layout managers never start one.
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0;
        }
        return false;
    }

    /**
     * Up to middle anim.
     */
    private void upToMiddleAnim() {
        // Eases the list from its released translation toward zero and cancels once it reaches the
        // header height. The list therefore rests near the threshold while loading. Cancelling
        // also delivers onAnimationEnd, which triggers the load request.
        final float pullHeight = mRecyclerView.getTranslationY();
        final ValueAnimator backToMiddleAnim = ValueAnimator.ofFloat(pullHeight, 0);
        backToMiddleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator pAnim) {
                float f = (float) pAnim.getAnimatedValue();
                // f/pullHeight falls from 1 to 0, and the eased factor stays near 1 until late.
                // For example, with a pull of 200 and f of 100, the factor is 1-0.5^10 ≈ 0.999, so
                // newTy ≈ 99.9. A zero pull gives 0/0, and the NaN check skips that frame.
                float newTy = mInterpolator.getInterpolation((f) / pullHeight) * (f);
                if (!Float.isNaN(newTy)) {
                    if (mRecyclerView != null) {
                        mRecyclerView.setTranslationY(newTy);
                    }
                    mRefreshProgressHeader.getLayoutParams().height = (int) (newTy + 0.5f);
                    mRefreshProgressHeader.requestLayout();
                    // For example, with a 180 pull and a 150 header, the animation stops at
                    // roughly 150, keeping the header open during loading.
                    if (mRecyclerView.getTranslationY() <= mHeaderHeight) {
                        backToMiddleAnim.cancel();
                    }
                }
            }
        });
        // pullHeight/pullHeight is 1 for any nonzero pull, giving 600 ms. For a zero pull it is
        // NaN, which casts to 0.
        backToMiddleAnim.setDuration((long) (600 * (pullHeight / pullHeight)));
        backToMiddleAnim.start();
        backToMiddleAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnRefreshListener != null) {
                    // The count is stored before notifying, so items the listener adds are
                    // measured against it. This step and the callback run only when a listener is
                    // set.
                    mLastCount = mRecyclerView.getAdapter().getItemCount();
                    mOnRefreshListener.onPullDownLoadMore();
                }
            }

        });
    }

    /**
     * Up to top anim.
     */
    private void upToTopAnim() {
        // Same easing as upToMiddleAnim, but it runs all the way to zero in 120 ms. When it ends,
        // the status returns to pull and the header is hidden.
        final float pullHeight = mRecyclerView.getTranslationY();
        ValueAnimator backToTopAnim = ValueAnimator.ofFloat(pullHeight, 0);
        backToTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator pAnim) {
                float f = (float) pAnim.getAnimatedValue();
                float newTy = mInterpolator.getInterpolation((f) / pullHeight) * (f);
                if (!Float.isNaN(newTy)) {
                    if (mRecyclerView != null) {
                        mRecyclerView.setTranslationY(newTy);
                    }
                    mRefreshProgressHeader.getLayoutParams().height = (int) (newTy + 0.5f);
                    mRefreshProgressHeader.requestLayout();

                }
            }
        });
        backToTopAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mRefreshStatus = REFRESH_STATUS_PULL_REFRESH;
                mRefreshProgressHeader.updateRefreshStatus(mRefreshStatus);
                mRefreshProgressHeader.hideProgressHeader();
            }
        });
        backToTopAnim.setDuration(120);
        backToTopAnim.start();
    }

    /**
     * Gets the recyclerview.
     *
     * @return the recyclerview
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /* (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every event is taken from the list, and onTouchEvent passes it
        // straight to the default handler.
        if (mIsRefreshing) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mCurY = mStartY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move while the list cannot scroll further up is intercepted. For
                // example, a 12px downward move at the top is taken over here. The DOWN recorded
                // above lets onTouchEvent measure the drag from the original touch point.
                float offsetY = ev.getY() - mStartY;
                if (offsetY > 0) {
                    boolean possible = !canChildScrollUp();
                    if (possible) {
                        return true;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Sets the on refresh listener.
     *
     * @param listener the new on refresh listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /* (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is captured once, so later measures do not change the damping divisor.
        if (mHeight <= 0) {
            mHeight = getMeasuredHeight();
        }
    }

    public void onRefreshComplete() {
        // The current translation is saved before status FINISH hides the header and
        // completeBackToTop resets the translation to zero.
        mLastTranslationY = mRecyclerView.getTranslationY();
        mRefreshStatus = REFRESH_STATUS_REFRESH_FINISH;
        mRefreshProgressHeader.updateRefreshStatus(mRefreshStatus);
        completeBackToTop();
    }

    /* (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsRefreshing) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mCurY = mStartY;
                // Consuming DOWN makes the following MOVE and UP events arrive here when no child
                // takes the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPullStart()) {
                    mCurY = event.getY();
                    float offsetY = mCurY - mStartY;
                    // An upward drag is consumed without changing the translation.
                    if (offsetY < 0) {
                        return true;
                    }
                    offsetY = Math.max(0, offsetY);
                    // The offset is scaled by the eased ratio to mHeight and divided by 3. For
                    // example, with mHeight 1500 and a 600 drag, the ratio is 0.4 and 1-0.6^10 ≈
                    // 0.994, so the offset ≈ 198.8. A 0/0 before the first measure yields NaN,
                    // which the check below skips.
                    offsetY = mInterpolator.getInterpolation((offsetY) / mHeight) * (offsetY) / 3;
                    if (!Float.isNaN(offsetY)) {
                        mRecyclerView.setTranslationY(offsetY / 1.0f);
                        // The header height tracks the translation so it exactly fills the gap
                        // revealed above the list.
                        mRefreshProgressHeader.getLayoutParams().height = (int) offsetY;
                        mRefreshProgressHeader.requestLayout();
                        // Status becomes RELEASE only on exact equality with the header height.
                        // The ACTION_UP branch below decides separately, using >=.
                        if (mRecyclerView.getTranslationY() == mHeaderHeight) {
                            mRefreshStatus = REFRESH_STATUS_RELEASE_REFRESH;
                            mRefreshProgressHeader.updateRefreshStatus(mRefreshStatus);
                        } else {
                            mRefreshStatus = REFRESH_STATUS_PULL_REFRESH;
                            mRefreshProgressHeader.updateRefreshStatus(mRefreshStatus);
                        }
                        mRefreshProgressHeader.showProgressHeader();
                        // Rotation in degrees is the pull fraction times 100. For example, 75 of
                        // 150 pixels gives 50 degrees.
                        mRefreshProgressHeader.rotateProgressView(offsetY / mHeaderHeight * 100);
                    }
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isReadyForPullStart()) {
                    // For example, with a 150px header, a translation of 198.8 enters refreshing
                    // and a translation of 120 eases back to zero.
                    if (mRecyclerView.getTranslationY() >= mHeaderHeight) {
                        mRefreshStatus = REFRESH_STATUS_REFRESHING;
                        mRefreshProgressHeader.updateRefreshStatus(mRefreshStatus);
                        mIsRefreshing = true;
                        upToMiddleAnim();
                    } else {
                        upToTopAnim();
                    }
                    return true;
                } else {
                    return super.onTouchEvent(event);
                }
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A view of list progress header.
     */
    public class RefreshProgressHeader extends LinearLayout {

        public ImageView mStatusImageView;

        public Matrix mMatrix;

        /**
         * The header's own 50dp height, read by the outer view through getHeaderHeight.
         */
        public int mHeaderHeight;

        /**
         * A full turn about the image center every 700 ms, repeated until clearAnimation stops it.
         */
        public Animation mRefreshingAnim;

        public int mStatus = REFRESH_STATUS_PULL_REFRESH;

        /**
         * New instance.
         *
         * @param context the context
         */
        public RefreshProgressHeader(final Context context) {
            this(context, null);
        }

        /**
         * New instance.
         *
         * @param context the context
         * @param attrs   the attrs
         */
        public RefreshProgressHeader(final Context context, final AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * New instance.
         *
         * @param context  the context
         * @param attrs    the attrs
         * @param defStyle the def style
         */
        public RefreshProgressHeader(final Context context, final AttributeSet attrs, final int defStyle) {
            super(context, attrs, defStyle);

            init(context, attrs, defStyle);
        }

        /**
         * Gets the header height.
         *
         * @return the header height
         */
        public float getHeaderHeight() {
            return mHeaderHeight;
        }

        /**
         * Init.
         *
         * @param context  the context
         * @param attrs    the attrs
         * @param defStyle the def style
         */
        public void init(Context context, AttributeSet attrs, int defStyle) {
            // The outer view calls this during construction. hideProgressHeader at the end keeps
            // the header hidden until the first pull.
            mHeaderHeight = dip2px(context, 50);
            mMatrix = new Matrix();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setLayoutParams(params);
            setBackgroundColor(Color.TRANSPARENT);

            mStatusImageView = new ImageView(context);
            mStatusImageView.setImageMatrix(mMatrix);
            mStatusImageView.setImageResource(R.drawable.pull_ic_chrysanthemum);

            LinearLayout.LayoutParams pr = new LinearLayout.LayoutParams(dip2px(context, 20), dip2px(context, 20));
            pr.gravity = Gravity.CENTER_VERTICAL;
            addView(mStatusImageView, pr);

            // Pivots at half of the view's own width and height, so the icon spins in place.
            mRefreshingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRefreshingAnim.setDuration(700);
            mRefreshingAnim.setInterpolator(new LinearInterpolator());
            mRefreshingAnim.setRepeatCount(Animation.INFINITE);

            hideProgressHeader();
        }

        /**
         * Rotate progress view.
         *
         * @param rotate the rotate
         */
        public void rotateProgressView(float rotate) {
            mStatusImageView.setRotation(rotate);
        }

        /**
         * Update refresh status.
         *
         * @param refreshStatus the refresh status
         */
        public void updateRefreshStatus(int refreshStatus) {
            // Each transition is judged against the previous status stored in mStatus. Moving
            // between pull and release stops any running animation.
            if (refreshStatus == REFRESH_STATUS_RELEASE_REFRESH && mStatus == REFRESH_STATUS_PULL_REFRESH) {
                mStatusImageView.clearAnimation();
            }
            if (refreshStatus == REFRESH_STATUS_PULL_REFRESH && mStatus == REFRESH_STATUS_RELEASE_REFRESH) {
                mStatusImageView.clearAnimation();
            }
            // Entering refreshing restarts the infinite spin from a stopped state.
            if (refreshStatus == REFRESH_STATUS_REFRESHING) {
                mStatusImageView.clearAnimation();
                mStatusImageView.startAnimation(mRefreshingAnim);
            }
            if (refreshStatus == REFRESH_STATUS_REFRESH_FINISH) {
                // This hides the header held by the outer view, which is the instance created in
                // addHeaderView.
                mRefreshProgressHeader.setVisibility(View.GONE);
            }
            // Returning to pull after finish stops the spin and keeps this header hidden.
            if (refreshStatus == REFRESH_STATUS_PULL_REFRESH && mStatus == REFRESH_STATUS_REFRESH_FINISH) {
                mStatusImageView.clearAnimation();
                setVisibility(View.GONE);

            }
            // Stored last so every check above compares against the status before this call.
            mStatus = refreshStatus;
        }

        /**
         * Hide list progress view.
         */
        private void hideProgressHeader() {
            // Visibility is changed only when it differs, so repeated calls during a drag do
            // nothing.
            if (getVisibility() != View.GONE) {
                setVisibility(View.GONE);
            }
        }

        /**
         * Show list progress view.
         */
        private void showProgressHeader() {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The listener interface for receiving pull-down load-more events.
     */
    public interface OnRefreshListener {

        /**
         * On pull down load more.
         */
        void onPullDownLoadMore();
    }

}
