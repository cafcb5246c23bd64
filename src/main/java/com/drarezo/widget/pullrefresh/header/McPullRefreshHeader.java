/*
 * A single refresh view usable as both a pull-down header and a load-more footer, drawing a
 * MaterialProgressDrawable in a centered ImageView. onStateChanged records the layout state in
 * mCurrentState, and onMoving reads it, so onMoving depends on a state having been recorded first.
 * Header drags shape the drawable's trim and rotation from the drag offset, and a header release
 * starts the spin. Footer movement starts the spin, and a footer that returns to None stops it.
 * mProgressRunning stops start() from being called again while the drawable is already spinning.
 */
package com.drarezo.widget.pullrefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.drarezo.drawable.MaterialProgressDrawable;
import com.drarezo.ui.R;
import com.drarezo.util.ResUtils;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class McPullRefreshHeader extends SimpleComponent implements RefreshHeader, RefreshFooter {
    public RefreshState mCurrentState;

    public static final int MAX_ALPHA = 255;
    public MaterialProgressDrawable mProgress;
    public static final float MAX_PROGRESS_ANGLE = .8f;
    public boolean mProgressRunning;

    /**
     * Only this constructor adds the vertical padding, so instances built through the
     * attribute-set constructors get none.
     */
    public McPullRefreshHeader(Context context) {
        this(context, null);
        int verticalPadding = context.getResources().getDimensionPixelOffset(R.dimen.mc_px_10);
        setPadding(0, verticalPadding, 0, verticalPadding);
    }

    public McPullRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public McPullRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ImageView child = new ImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(child, params);

        // The drawable is bound to this view and shown through the child ImageView; alpha is set
        // to fully opaque and the theme's colorPrimary is the default colour.
        mProgress = new MaterialProgressDrawable(getContext(), this);
        mProgress.setAlpha(MAX_ALPHA);
        mProgress.updateSizes(-1);
        mProgress.setColorSchemeColors(ResUtils.getAttrColor(getContext(), R.attr.colorPrimary));
        child.setImageDrawable(mProgress);
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    /**
     * SmartRefreshLayout treats the return value as the delay in milliseconds before finishing. A
     * footer keeps spinning for 500 ms, and its spin is stopped later in onStateChanged. A header
     * stops at once.
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if (refreshLayout.getState().isFooter) {
            return 500;
        } else {
            mProgress.stop();
            mProgressRunning = false;
            return 0;
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        RefreshState currentState = this.mCurrentState;
        if (currentState.isHeader) {
            if (isDragging) {
                // Example with height 100 and offset 150: dragPercent 1 and adjustedPercent 1 give
                // a trim of 0.8. extraOS 50 gives tensionSlingshotPercent 0.5 and tensionPercent
                // 0.21875, so the rotation is 0.29375. With offset 70, extraOS is negative, so the
                // tension is 0.
                float originalDragPercent = offset * 1.0f / height;

                float dragPercent = Math.min(1f, Math.abs(originalDragPercent));
                // trim only starts growing once the drag passes 40% of the header height
                float adjustedPercent = (float) Math.max(dragPercent - 0.4, 0) * 5 / 3;
                // Tension only builds past a full header height and is capped at two heights
                // beyond it.
                float extraOS = Math.abs(offset) - height;
                float slingshotDist = height;
                float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2) / slingshotDist);
                float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;

                mProgress.setStartEndTrim(0f, Math.min(MAX_PROGRESS_ANGLE, adjustedPercent * MAX_PROGRESS_ANGLE));
                mProgress.setProgressRotation((-0.25f + .4f * adjustedPercent + tensionPercent * 2) * 0.5f);
            }
        } else if (currentState.isFooter) {
            // Any footer movement starts the spin; there is no drag-based trim for the footer.
            if (!mProgressRunning) {
                mProgress.start();
                mProgressRunning = true;
            }
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (refreshLayout.getState().isHeader) {
            if (!mProgressRunning) {
                mProgress.start();
                mProgressRunning = true;
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Recorded before anything else so the next onMoving call sees the new state.
        this.mCurrentState = newState;
        if (oldState.isFooter) {
            if (newState == RefreshState.None) {
                mProgress.stop();
                mProgressRunning = false;
            }
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // A null argument falls back to the theme's colorPrimary.
        if (colors != null) {
            mProgress.setColorSchemeColors(colors);
        }else {
            mProgress.setColorSchemeColors(ResUtils.getAttrColor(getContext(), R.attr.colorPrimary));
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

}
