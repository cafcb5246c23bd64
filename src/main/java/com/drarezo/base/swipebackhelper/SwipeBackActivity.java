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
}
