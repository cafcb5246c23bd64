package com.drarezo.session.utils

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.drarezo.im.api.model.IMSession
import com.drarezo.log.MLog
import com.drarezo.session.adapter.V5SessionAdapter
import com.branoro.adapter.HeaderAdapter
import kotlin.math.abs

class V5SessionLayoutManager(context: Context?) : LinearLayoutManager(context) {
    private fun findFirstUnreadPosition(start: Int, list: List<IMSession?>): Int {
        for (i in start until list.size) {
            val session = list[i]
            if (session != null && session.unread > 0) {
                return i
            }
        }
        return 0
    }

    private fun scrollToPositionSafely(currentPosition: Int, targetPosition: Int) {
        if (abs(currentPosition - targetPosition) <= 100 && (currentPosition != 0 || targetPosition != 0) && (currentPosition <= 0 || targetPosition != 0)) {
            val recyclerView = recyclerView
            recyclerView?.smoothScrollToPosition(targetPosition)
        } else {
            this.scrollToPositionWithOffset(targetPosition, 0)
        }
    }

    // The LayoutManager keeps its RecyclerView in a non-public field
    private val recyclerView: RecyclerView?
        private get() {
            val declaredField =
                RecyclerView.LayoutManager::class.java.getDeclaredField("mRecyclerView")
            declaredField.isAccessible = true
            return declaredField[this] as RecyclerView
        }

    fun scrollToUnread() {
        try {
            val adapter = (recyclerView!!.adapter as HeaderAdapter).adapters.findLast {
                return@findLast it is V5SessionAdapter
            } as V5SessionAdapter

            val oldFirstVisiblePos: Int = findFirstVisibleItemPosition()

            val list: MutableList<IMSession?> = ArrayList(adapter.sessions)
            if (list.isNotEmpty()) {
                val headerCount = adapter.headerCount
                // Pad for the header items so indexes match adapter positions
                for (i in 0 until headerCount) {
                    list.add(0, null)
                }

                val startOffset: Int = oldFirstVisiblePos + 1
                val firstUnreadPos: Int = findFirstUnreadPosition(startOffset, list)

                // 判断是否已经滚动到底部
                val lastVisiblePos = findLastCompletelyVisibleItemPosition()
                scrollToPositionSafely(
                    oldFirstVisiblePos,
                    if (lastVisiblePos == list.size - 1) 0 else firstUnreadPos
                )
            }
        } catch (e: Exception) {
            MLog.e(e)
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        synchronized(this) {
            val smoothScroller: LinearSmoothScroller =
                object : LinearSmoothScroller(recyclerView?.context) {

                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
                        val distance = abs(this@V5SessionLayoutManager.findFirstVisibleItemPosition() - position)
                        var pixelsPerInch = super.calculateSpeedPerPixel(displayMetrics)
                        if (distance <= 1) {
                            pixelsPerInch *= 3.0f
                        } else if (distance <= 5) {
                            pixelsPerInch *= 2.5f
                        } else if (distance <= 10) {
                            pixelsPerInch *= 2f
                        } else if (distance <= 20) {
                            pixelsPerInch *= 1.9f
                        } else if (distance <= 30) {
                            pixelsPerInch *= 1.8f
                        } else if (distance <= 50) {
                            pixelsPerInch *= 1.5f
                        } else {
                            return pixelsPerInch
                        }
                        return pixelsPerInch
                    }

                    override fun calculateDtToFit(
                        viewStart: Int,
                        viewEnd: Int,
                        boxStart: Int,
                        boxEnd: Int,
                        snapPreference: Int
                    ):Int {
                        return boxStart - viewStart
                    }
                }
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }
    }
}
