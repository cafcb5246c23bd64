/*
 * RecyclerView for the PDF cards that lets the page inside a card scroll or zoom before the list
 * takes the gesture. dispatchTouchEvent and onInterceptTouchEvent both track a second pointer in
 * isLock. onInterceptTouchEvent also feeds each event to a GestureDetector whose onScroll asks
 * whether the first visible card's viewer_pdf_view can still scroll by the vertical move. The list
 * intercepts only when no second finger is down, the adapter does not hold exactly one item, and
 * that check is false.
 */
package com.drarezo.session.viewer

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.GestureDetector.SimpleOnGestureListener
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branoro.connect.R

class PdfRecyclerView : RecyclerView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {

    }

    /**
     * The value onScroll returns becomes the result of onTouchEvent, read as isScroll in
     * onInterceptTouchEvent.
     */
    private val mGestureDetector = GestureDetector(context, object : SimpleOnGestureListener() {

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            return childViewCanScroll(distanceY)
        }

    })

    /**
     * 多点触控（缩放）时为true，此时不拦截滚动事件，直到手指抬起
     */
    var isLock = false

    /**
     * isLock is also tracked here because once the list intercepts, onInterceptTouchEvent no
     * longer sees the rest of the gesture, including the ACTION_UP that clears the lock.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.actionMasked ?: -1) {
            MotionEvent.ACTION_UP -> {
                isLock = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                //多点
                isLock = true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        when (e?.actionMasked ?: -1) {
            MotionEvent.ACTION_UP -> {
                isLock = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                isLock = true
            }
        }
        val isScroll = mGestureDetector.onTouchEvent(e)
        // With exactly one card the list never intercepts, so the page view handles all vertical
        // movement; a null adapter does not block interception.
        if (!isLock && (this.adapter == null || this.adapter!!.itemCount != 1) && !isScroll) {
            return super.onInterceptTouchEvent(e)
        }
        return false
    }

    /**
     * [onInterceptTouchEvent]拦截滑动事件, 判断是否可以滚动, 可以滚动时返回false(不截断事件, 其它子View可以进行处理)
     *
     */

    private fun childViewCanScroll(distanceY: Float): Boolean {
        // distanceY is truncated, so a move of 12.7 px asks whether the page can scroll 12 px
        // down. With no visible card, no viewer_pdf_view, or a non-linear layout manager the
        // result is true, and the list does not intercept.
        return if (layoutManager is LinearLayoutManager) {
            val linearLayoutManager = layoutManager as LinearLayoutManager
            val firstVisibleComponent = linearLayoutManager.findViewByPosition(
                    linearLayoutManager.findFirstVisibleItemPosition())
            (firstVisibleComponent?.findViewById<View>(R.id.viewer_pdf_view)?.canScrollVertically(distanceY.toInt())
                    ?: true)
        } else {
            true
        }
    }

}
