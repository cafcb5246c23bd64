/*
 * Runnable that scrolls the given NestedScrollView fully down when run; it is meant to be posted
 * to that view.
 */
package com.branoro.network.diagnosis.ui.diagnosis

import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * 滚动到底部任务
 */
class ScrollToBottomTask(private val view: NestedScrollView) : Runnable {
    override fun run() {
        view.fullScroll(View.FOCUS_DOWN)
    }
}
