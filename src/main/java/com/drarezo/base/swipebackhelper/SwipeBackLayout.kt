package com.drarezo.base.swipebackhelper

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import app.base.swipe.listener.SwipeListener

/**
 * Holds a page's content (its first child) and lets a drag from the left edge move it out; a
 * release past a third of the width, or a fling, closes the page (the activity's finishOnSliding).
 * While a drag moves the page, the page counts as translucent.
 */
class SwipeBackLayout(context: Context) : FrameLayout(context) {

    private val listeners = ArrayList<SwipeListener>()
    private var pageTranslucent = false
    private var closing = false

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child === getChildAt(0) && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)
        }

        override fun getViewHorizontalDragRange(child: View): Int = width

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = left.coerceIn(0, width)

        override fun onEdgeTouched(edgeFlags: Int, pointerId: Int) {
            listeners.toList().forEach { it.onEdgeTouch() }
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            pageTranslucent = true
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            val percent = if (width == 0) 0f else left.toFloat() / width
            listeners.toList().forEach { it.onSwipeLayoutScroll(percent, left) }
            if (closing && left >= width) {
                (context as? SwipeBackActivity)?.finishOnSliding() ?: (context as? Activity)?.finish()
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            closing = xvel > 0 || releasedChild.left > width / 3
            if (closing) {
                listeners.toList().forEach { it.onScrollToClose() }
            }
            dragHelper.settleCapturedViewAt(if (closing) width else 0, 0)
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE && getChildAt(0)?.left == 0) {
                pageTranslucent = false
            }
        }
    }).apply { setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT) }

    fun addSwipeListener(listener: SwipeListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeSwipeListener(listener: SwipeListener) {
        listeners.remove(listener)
    }

    fun isPageTranslucent(): Boolean = pageTranslucent

    /** Puts the page's content back in place after it was swiped out. */
    fun reset() {
        closing = false
        pageTranslucent = false
        getChildAt(0)?.let { it.offsetLeftAndRight(-it.left) }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return isEnabled && dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return super.onTouchEvent(event)
        }
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation()
        }
    }
}
