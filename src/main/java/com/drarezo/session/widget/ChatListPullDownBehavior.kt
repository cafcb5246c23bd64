/*
 * Lets a view be pulled down beneath the app bar (R.id.appbar) by nested scrolling, then springs
 * it back. onStartNestedScroll marks whether a vertical nested scroll is running.
 * onNestedPreScroll turns downward drags into translationY, tracked in offset. onStopNestedScroll
 * leaves the child at the app bar's bottom edge, sliding it there first if it was only partly
 * pulled. startReturnAnimation then waits 1500 ms and slides it back to 0, clearing offset;
 * onTouchEvent starts that return outside nested scrolling or cancels a running one.
 */
package com.drarezo.session.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import com.google.android.material.appbar.AppBarLayout
import com.branoro.connect.R
import kotlin.math.min

class ChatListPullDownBehavior(context: Context, attrs: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Accumulated pull, negative while pulled down: dy values are summed, so two events of -30
     * give -60 and a 60 px translation.
     */
    var offset = 0
    private var nestedScrolling = false
    private var animating = false

    override fun onTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
        when {
            // Branches run in order, so the animating check is reached only for ACTION_DOWN or
            // during a nested scroll.
            ev.action != MotionEvent.ACTION_DOWN && !nestedScrolling -> {
                //物理手段重置
                if (child.y == parent.findViewById<AppBarLayout>(R.id.appbar)!!.height + parent.findViewById<AppBarLayout>(R.id.appbar)!!.y) {
                    startReturnAnimation(child)
                }
            }
            animating -> {
                child.animate().cancel()
            }
        }
        return super.onTouchEvent(parent, child, ev)
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int): Boolean {
        // The flag stays set until onStopNestedScroll clears it, which keeps onTouchEvent from
        // starting the return mid-drag.
        nestedScrolling = (axes and ViewCompat.SCROLL_AXIS_VERTICAL) != 0
        return nestedScrolling
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray) {
        Log.i("Log", "dy:$dy")
        // Only a downward drag larger than the touch slop moves the child; upward and small moves
        // pass through unconsumed.
        if (dy < 0 && Math.abs(dy) > touchSlop) {
            if (child.y < coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.height + coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.y) {
                offset += dy
                // Capped at the app bar height: with height 200 and offset -250, min(200, 250) =
                // 200. All of dy is consumed so the scrolling view stays still.
                child.translationY = min(coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.height, -offset).toFloat()
                consumed[1] = dy
            }
        }
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View) {
        Log.i("Log", "onStopNestedScroll")
        nestedScrolling = false
        // At the bottom edge the child is only returned; partly pulled, it first finishes the
        // slide down.
        if (child.y == coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.height + coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.y) {
            startReturnAnimation(child)
        } else if (child.y > coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.y) {
            // Duration scales with the remaining distance: app bar y 0, height 200 and child.y 50
            // give (200 - 50) / 200 * 300 = 225 ms.
            val duration = (1.0F * (coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.height + coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.y - child.y) / (coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.height + coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.y) * 300).toInt()
            child.animate()
                    .translationY(coordinatorLayout.findViewById<AppBarLayout>(R.id.appbar)!!.height.toFloat())
                    .setInterpolator(LinearOutSlowInInterpolator())
                    .setDuration(duration.toLong())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            startReturnAnimation(child)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }

                    }).setStartDelay(0).start()
        }
    }

    private fun startReturnAnimation(target: View) {
        target.animate()
                .translationY(0F)
                .setDuration(300)
                .setStartDelay(1500)
                .setInterpolator(AccelerateInterpolator())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Clearing offset lets the next pull start again from zero translation.
                        offset = 0
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        animating = false
                    }

                    override fun onAnimationStart(animation: Animator) {
                        animating = true
                    }

                }).start()
    }

    override fun onNestedFling(coordinatorLayout: CoordinatorLayout, child: View, target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        Log.i("Log", "onNestedFling")
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed)
    }
}
