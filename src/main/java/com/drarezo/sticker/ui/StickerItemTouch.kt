/*
 * Turns a long press on a RecyclerView row into a drag and reports it through
 * StickerTouchCallback. setRecyclerView must be called before the first touch, because the lazy
 * gesture detector and requireRecyclerView both read recyclerView with a non-null assertion. Every
 * event goes through the gesture detector first. Its onLongPress sets selectedHolder and dragging.
 * From then on onInterceptTouchEvent returns true, so the RecyclerView sends the rest of the
 * gesture to onTouchEvent. That method forwards moves to dispatchDragMove and clears all drag
 * state on up or cancel.
 */
package com.drarezo.sticker.ui

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

class StickerItemTouch(private val callback: StickerTouchCallback) : GestureDetector.SimpleOnGestureListener(),
    RecyclerView.OnItemTouchListener {
    /**
     * Built on the first touch from the attached view's context, so the detector keeps that
     * context even if setRecyclerView later switches views.
     */
    private val gestureDetector by lazy { GestureDetectorCompat(requireRecyclerView().context, this) }
    private var recyclerView: RecyclerView? = null
    private var dragging: Boolean = false

    private var selectedHolder: RecyclerView.ViewHolder? = null
    private var lastHolder: RecyclerView.ViewHolder? = null

    /**
     * Re-attaching the same view returns early, so the listener is never registered twice on one
     * RecyclerView.
     */
    fun setRecyclerView(recyclerView: RecyclerView) {
        if (this.recyclerView == recyclerView) {
            return
        }
        if (this.recyclerView != null) {
            this.recyclerView!!.removeOnItemTouchListener(this)
        }
        this.recyclerView = recyclerView
        this.recyclerView!!.addOnItemTouchListener(this)
    }

    fun setSelectedHolder(holder: RecyclerView.ViewHolder) {
        selectedHolder = holder
    }

    private fun requireRecyclerView() = recyclerView!!

    /**
     * Returns null when no child lies under the touch point or the callback refuses the row, so
     * rows that cannot be dragged are never drag targets.
     */
    private fun findHolderAt(e: MotionEvent): RecyclerView.ViewHolder? {
        val retView = requireRecyclerView().findChildViewUnder(e.x, e.y) ?: return null
        val retHolder = requireRecyclerView().findContainingViewHolder(retView) ?: return null
        return if (callback.canDrag(retHolder)) {
            retHolder
        } else {
            null
        }
    }

    /**
     * The callback fires only when the row under the finger changes. For example, moving over A,
     * A, B gives one call, for B, and moving off every draggable row gives one call with null.
     * selectedHolder keeps the last non-null row.
     */
    private fun dispatchDragMove(e: MotionEvent) {
        val retHolder = findHolderAt(e)
        if (retHolder != lastHolder) {
            if (retHolder != null)
                this.selectedHolder = retHolder
            callback.onDragTargetChanged(requireRecyclerView(), retHolder)
        }
        lastHolder = retHolder
    }

    /**
     * Returning true takes over the rest of the gesture. That happens once onLongPress or
     * setSelectedHolder has set selectedHolder.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selectedHolder = null
                dragging = false
                lastHolder = null
                // Runs on every up or cancel that reaches this method, even when no drag was
                // started.
                callback.onDragReleased(null)
            }
        }
        return selectedHolder != null
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureDetector.onTouchEvent(e)
        // Before a long press only the detector sees events here.
        if (!dragging) {
            return
        }

        when (e.actionMasked) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selectedHolder = null
                dragging = false
                lastHolder = null
                callback.onDragReleased(null)
            }

            MotionEvent.ACTION_MOVE -> {
                dispatchDragMove(e)
            }
        }
    }

    /**
     * When a child asks the parent not to intercept, dropping the selection makes the next
     * intercept call return false.
     */
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        if (disallowIntercept) {
            selectedHolder = null
        }
    }

    override fun onLongPress(e: MotionEvent) {
        // Stops the RecyclerView's own parent from taking the gesture as a scroll while the drag
        // runs.
        requireRecyclerView().parent?.requestDisallowInterceptTouchEvent(true)
        selectedHolder = findHolderAt(e)
        // dragging becomes true even when no draggable row is under the press, so later moves
        // still report targets.
        dragging = true
        lastHolder = selectedHolder
        selectedHolder?.let {
            callback.onDragStarted(requireRecyclerView(), it)
        }
    }

    interface StickerTouchCallback {
        fun canDrag(target: RecyclerView.ViewHolder): Boolean
        fun onDragTargetChanged(recyclerView: RecyclerView, target: RecyclerView.ViewHolder?)
        fun onDragReleased(target: RecyclerView.ViewHolder?)
        fun onDragStarted(recyclerView: RecyclerView, target: RecyclerView.ViewHolder)
    }
}
