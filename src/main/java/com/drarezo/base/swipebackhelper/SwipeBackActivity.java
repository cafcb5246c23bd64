package com.drarezo.base.swipebackhelper;

import com.drarezo.base.TipsDialogActivity;

/**
 * Activity base that decides whether the page may be closed by a swipe from the left edge.
 * Subclasses answer through isSupportSwipeBack(); a page that must stay opaque (it hosts video or
 * a full-screen pager) answers true from disableConvertActivityFromTranslucent().
 */
public abstract class SwipeBackActivity extends TipsDialogActivity {

    /**
     * Whether a swipe from the left edge closes this page. ConnectAspect answers false for every
     * SwipeBackActivity, so the gesture stays off throughout the app.
     */
    public boolean isSupportSwipeBack() {
        return true;
    }

    /**
     * True keeps the window from being converted to translucent while a swipe is dragged.
     */
    public boolean disableConvertActivityFromTranslucent() {
        return false;
    }

    /**
     * True while a swipe-back drag is moving the page out. The gesture is off throughout the app
     * (see isSupportSwipeBack), so nothing starts a drag and a back press is handled as usual.
     */
    public boolean sliding;

    public boolean isSliding() {
        return sliding;
    }

    /**
     * Ends a page that a swipe has already moved out: it finishes without the exit animation.
     */
    public void finishOnSliding() {
        sliding = false;
        finish();
        overridePendingTransition(0, 0);
    }
}
