/*
 * Runnable that scrolls the given NestedScrollView fully up when run; it is meant to be posted to
 * that view.
 */
package com.branoro.network.diagnosis.ui.diagnosis

import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * 滚动到顶部
 */
class ScrollToTopTask(private val view: NestedScrollView) : Runnable {
    override fun run() {
        view.fullScroll(View.FOCUS_UP)
    }
}
